/*
 * Keeps the pcap role as the chosen list index: it starts from the saved preference, and each
 * single-value pick updates the field, passes the role and the app root path to NativeVideoRtc,
 * then saves it.
 */
package app.debug.test;

import com.lantevan.modtrunk.medialib.NativeVideoRtc;
import com.lantevan.paipai.test.HideFunctionActivity;

import app.media.scan.FileUtils;
import app.util.PrefsHelper;
import app.core.debug.test.HideFunctions.HideFunctionItem.ChoiceItem;

public class PcapRoleOption extends ChoiceItem {

    public int pcapRole = PrefsHelper.getInstance().preferences.getInt("pre_video_pcap_role", 0);

    public PcapRoleOption(HideFunctionActivity activity, String name, String... values) {
        super(name, values);
    }

    @Override
    public void applyValue(int... values) {
        if (values.length == 1) {
            pcapRole = values[0];
            NativeVideoRtc.getInstance().setPcapRole(pcapRole, FileUtils.getAppRootPath());
            // commit writes synchronously, so the next instance's field initializer reads the new
            // role.
            PrefsHelper.getInstance().preferences.edit().putInt("pre_video_pcap_role", pcapRole).commit();
        }
    }

    @Override
    public int selectedIndex() {
        return pcapRole;
    }
}
