/*
 * Drives three test-screen fragments through Robolectric, together with the singletons they read.
 * Each test first resets App.context and whichever of PrefsHelper, NetworkManager or
 * WifiP2pController it touches. It then hosts the fragment with show, clicks views, and checks the
 * stored preferences or the intent the host activity started. The Wi-Fi Direct tests feed in group
 * data two ways: as a CameraConfig posted on the default EventBus, or as connection info set on
 * NetworkManager before a this-device-changed broadcast whose device status is CONNECTED.
 */
package app.debug.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lantevan.paipai.ScreensTest;
import com.lantevan.paipai.act.QRCodeScannerActivity;
import com.lantevan.paipai.test.HideFunctionActivity;

import com.lantevan.paipai.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.camera.model.CameraConfig;
import app.core.App;
import app.network.NetworkManager;
import app.util.PrefsHelper;
import app.wifi.p2p.WifiP2pController;

/** The test screens' tabs: the resolution the viewer asks for, the debug tab's switch and buttons. */
@RunWith(RobolectricTestRunner.class)
public class TestTabsTest {

    /**
     * Hosts the fragment in a fresh, fully set-up FragmentActivity under android.R.id.content.
     * commitNow means the fragment's views exist on return, so callers can reach rootView and its
     * buttons at once.
     */
    static FragmentActivity show(Fragment tab) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return host;
    }

    @Test
    public void radioButtonsShowAndWriteTheResolutionType() {
        App.context = RuntimeEnvironment.getApplication();
        // Nulling the singleton keeps the next getInstance call from being served by a helper left
        // over from an earlier test.
        PrefsHelper.instance = null;
        // commit writes synchronously, so the type is stored before the fragment is created and
        // reads it.
        PrefsHelper.getInstance().preferences.edit().putInt("pre_reso_type", 340).commit();
        TestSettingFragment tab = new TestSettingFragment();
        show(tab);

        RadioGroup group = tab.rootView.findViewById(R.id.rg_reslution);
        // Stored 340 shows as the second of ten buttons checked. Clicking the ninth then stores
        // 120 and clicking the first stores 350, so each button writes its own fixed type value.
        assertEquals(10, group.getChildCount());
        assertTrue(((RadioButton) group.getChildAt(1)).isChecked());
        group.getChildAt(8).performClick();
        assertEquals(120, PrefsHelper.getInstance().preferences.getInt("pre_reso_type", -1));
        group.getChildAt(0).performClick();
        assertEquals(350, PrefsHelper.getInstance().preferences.getInt("pre_reso_type", -1));
    }

    @Test
    public void wifiDirectTabShowsAGroupQrTheScannerReads() {
        App.context = RuntimeEnvironment.getApplication();
        WifiDirectTestFragment tab = new WifiDirectTestFragment();
        FragmentActivity host = show(tab);
        CameraConfig group = new CameraConfig(500, 501, 0);
        group.ssid = "DIRECT-xy";
        group.password = "secret34";
        // Posting the group on the default EventBus reaches the open tab, which starts an activity
        // carrying a qrcode extra. The scanner parses that extra back into ssid and password.
        EventBus.getDefault().post(group);
        QRCodeScannerActivity scanner = ScreensTest.scan(shadowOf(host).getNextStartedActivity().getStringExtra("qrcode"));
        assertEquals("DIRECT-xy", scanner.ssid);
        assertEquals("secret34", scanner.password);
        // closed, so that it joins no group in a later test
        EventBus.getDefault().unregister(scanner);
    }

    @Test
    public void wifiDirectTabOpenedWhileConnectedShowsTheStoredGroupsQr() {
        App.context = RuntimeEnvironment.getApplication();
        // stored as startGroupClient stores them when the group forms
        NetworkManager.instance = new NetworkManager(null);
        // The controller is created fresh by the getInstance call below, before the broadcast is
        // sent, so it exists to receive it.
        WifiP2pController.instance = null;
        NetworkManager.getInstance().connectionInfo.ssid = "DIRECT-cd";
        NetworkManager.getInstance().connectionInfo.password = "pass5678";
        WifiP2pDevice self = new WifiP2pDevice();
        self.status = WifiP2pDevice.CONNECTED;
        WifiP2pController.getInstance();
        App.context.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, self));
        // Robolectric queues the broadcast on the main looper, and idling delivers it before the
        // tab is opened.
        shadowOf(Looper.getMainLooper()).idle();

        WifiDirectTestFragment tab = new WifiDirectTestFragment();
        FragmentActivity host = show(tab);
        tab.btnBarCode.performClick();
        Intent qr = shadowOf(host).getNextStartedActivity();
        // The QR text joins the stored values as "Ssid : " plus the ssid, a newline, then "Pass: "
        // plus the password.
        assertEquals("Ssid : DIRECT-cd\nPass: pass5678", qr.getStringExtra("qrtext"));
        // Both singletons are cleared so later tests do not start in this connected state.
        NetworkManager.instance = null;
        WifiP2pController.instance = null;
    }

    @Test
    public void debugTabShowsThePeerStoresTheSwitchAndOpensTheDiagnosis() {
        App.context = RuntimeEnvironment.getApplication();
        PrefsHelper.instance = null;
        // A stored peer screen size, which the debug tab shows after its label.
        PrefsHelper.getInstance().preferences.edit().putString("pre_remote_ds", "1080x2340").commit();
        TestDebugFragment tab = new TestDebugFragment();
        FragmentActivity host = show(tab);
        TextView peer = tab.rootView.findViewById(R.id.tv_remote_sceen_size);
        assertEquals("屏幕大小:1080x2340", peer.getText().toString());

        ((Switch) tab.rootView.findViewById(R.id.switch_sysapp)).setChecked(true);
        // Checking the switch is enough to store true under pre_show_system_apps; no other step
        // saves it.
        assertTrue(PrefsHelper.getInstance().preferences.getBoolean("pre_show_system_apps", false));
        tab.rootView.findViewById(R.id.btn_diagnosis).performClick();
        // The diagnosis button starts HideFunctionActivity by explicit component name.
        assertEquals(HideFunctionActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
