/*
 * Drives the viewer of the peer's camera against a Peer. Creating its surface sends the 1101 open
 * request, and the shutter, camera switch, brightness bar and swipe each send a code; peer.expect
 * waits for that code and returns the message as JSON. A 1111 posted on EventBus closes the
 * viewer. Preferences are reset before each test, so the stream choice starts unset.
 */
package com.lantevan.paipai.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;

import com.lantevan.paipai.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.camera.helper.CameraTestRig;
import com.lantevan.paipai.test.Peer;
import app.core.App;
import app.device.info.CountReport;
import app.util.PrefsHelper;

/**
 * The viewer of the peer's camera: its controls become commands to the peer, the peer's
 * commands act on it.
 */
@RunWith(RobolectricTestRunner.class)
public class WddCameraRecvActivityTest {
    Peer peer;
    WddCameraRecvActivity activity;

    @Before
    public void start() throws Exception {
        App.context = RuntimeEnvironment.getApplication();
        // Reset so no stream choice is stored, which makes the viewer fall back to its default.
        PrefsHelper.instance = null;
        CameraTestRig.addCameras(App.context);
        peer = new Peer();
        activity = Robolectric.setupActivity(WddCameraRecvActivity.class);
    }

    @After
    public void stop() {
        peer.close();
    }

    @Test
    public void tellsThePeerTheStreamItWantsAndSendsTheControls() throws Exception {
        // Called directly as the surface callback; creating the surface is what sends the open
        // request.
        activity.surfaceCreated(activity.glSurfaceView.getHolder());
        // no stored choice: 140, AVC at 720p
        JSONObject open = new JSONObject(peer.expect(1101).getString("cnt"));
        assertEquals(10, open.getInt("codT"));
        assertEquals(40, open.getInt("rsoT"));
        // The default choice is also stored, so a later launch reads 140.
        assertEquals(140, PrefsHelper.getInstance().preferences.getInt("pre_reso_type", -1));

        activity.findViewById(R.id.btn_shutter).performClick();
        peer.expect(1121);
        activity.findViewById(R.id.btn_camera_switch).performClick();
        peer.expect(1171);
        // brightness goes as an offset from the middle of the bar
        ((SeekBar) activity.findViewById(R.id.seekbar_bright)).setProgress(120);
        // Progress 120 is sent as 40, the offset from the bar's middle at 80.
        assertEquals(40, peer.expect(3011).getInt("k"));
        // a swipe to the left moves to the video page
        activity.onSwipe(1);
        // A swipe in direction 1 selects page 2, which the peer receives as k.
        assertEquals(2, peer.expect(1181).getInt("k"));
    }

    @Test
    public void thePeersExitClosesTheViewer() {
        EventBus.getDefault().post(new CountReport().buildCodeJson(1111));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
