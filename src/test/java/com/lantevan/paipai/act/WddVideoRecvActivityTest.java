/*
 * Drives the older viewer against a Peer on loopback. On setup the viewer must send command 1101,
 * whose "cnt" carries codT 10 and rsoT 40 for the corrected quality. The shutter and zoom controls
 * must send 1121 and 1161 with k 20, and a 1111 from the peer must close the screen.
 */
package com.lantevan.paipai.act;

import static org.junit.Assert.assertEquals;

import com.lantevan.paipai.R;
import com.lantevan.paipai.test.Peer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.PrefsHelper;

/** The older viewer: what it asks the sender for and the controls it sends. */
@RunWith(RobolectricTestRunner.class)
public class WddVideoRecvActivityTest {

    @Test
    public void viewerAsksForTheStoredQualityAndSendsItsControls() throws Exception {
        try (Peer peer = new Peer()) {
            // The helper is reset before writing, so the stored 999 and the later read go through
            // the same fresh instance.
            PrefsHelper.instance = null;
            // out of range: corrected to 140 (AVC, 720P) and written back
            PrefsHelper.getInstance().preferences.edit().putInt("pre_reso_type", 999).commit();
            WddVideoRecvActivity viewer = Robolectric.buildActivity(WddVideoRecvActivity.class).setup().get();
            // "cnt" is itself a JSON string, so it is parsed a second time to reach codT and rsoT.
            JSONObject open = new JSONObject(peer.expect(1101).getString("cnt"));
            assertEquals(10, open.getInt("codT"));
            assertEquals(40, open.getInt("rsoT"));
            assertEquals(140, PrefsHelper.getInstance().preferences.getInt("pre_reso_type", -1));

            viewer.findViewById(R.id.shutter_button).performClick();
            peer.expect(1121);
            viewer.findViewById(R.id.tv_zoom).performClick();
            assertEquals(20, peer.expect(1161).getInt("k"));
            // A 1111 with empty content is expected to finish the viewer, and until() polls up to
            // 300 rounds of about 20 ms for it.
            peer.send(1111, "");
            Peer.until(viewer::isFinishing);
        }
    }
}
