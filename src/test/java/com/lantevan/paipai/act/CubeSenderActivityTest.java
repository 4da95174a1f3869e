/*
 * Opens the cube-mode sender with an OpenInfo extra and sends it viewer commands as JSON strings
 * over EventBus. The tests check the camera facing, capture request, page, filter and finish that
 * each command produces. Each test has a new Peer that is closed afterwards. command drains the
 * main looper after each post, so work queued on the main thread has run before the assertions.
 */
package com.lantevan.paipai.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.camera.helper.CameraTestRig;
import com.lantevan.modtrunk.medialib.NativeVideoRtc;
import com.lantevan.paipai.test.Peer;
import app.core.App;
import app.device.info.CountReport;
import app.device.info.ReportInfo;
import app.device.info.TimingInfo;
import app.sensor.orientation.CameraInfo;

/**
 * The sender in cube mode acts on the viewer's commands with the codes the viewers send.
 */
@RunWith(RobolectricTestRunner.class)
public class CubeSenderActivityTest {
    Peer peer;
    CubeSenderActivity activity;

    @Before
    public void start() throws Exception {
        // Set before CameraTestRig and the activity read it.
        App.context = RuntimeEnvironment.getApplication();
        CameraTestRig.addCameras(App.context);
        peer = new Peer();
        TimingInfo open = new TimingInfo();
        // The first two values are read back below from CameraInfo.cache as codecTime 20 and
        // rsoTime 30.
        open.buildJson(20, 30, 15);
        activity = Robolectric.buildActivity(CubeSenderActivity.class,
                new Intent(App.context, CubeSenderActivity.class).putExtra("OpenInfo", open)).setup().get();
    }

    @After
    public void stop() {
        peer.close();
    }

    void command(String json) {
        EventBus.getDefault().post(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void actsOnTheViewersCommands() throws Exception {
        assertEquals(20, CameraInfo.cache.codecTime);
        assertEquals(30, CameraInfo.cache.rsoTime);
        // 1171 switches the camera, 1121 takes a photo
        command(new CountReport().buildCodeJson(1171));
        // The camera switch finishes off the main thread, so the test polls until facing is 1
        // before asserting.
        CameraTestRig.waitFor(() -> activity.senderUi.cameraController.facing == 1);
        assertEquals(1, activity.senderUi.cameraController.facing);
        // Capture is still unrequested at this point, so the following assertion shows that 1121
        // caused it.
        assertEquals(false, activity.senderUi.captureRequested);
        command(new CountReport().buildCodeJson(1121));
        assertTrue(activity.senderUi.captureRequested);
        // 1181 follows the viewer's page, 3021 its filter
        command(new ReportInfo().buildJson(1181, 2));
        assertEquals(activity.senderUi.modeRecord, activity.senderUi.currentMode);
        command(new ReportInfo().buildJson(3021, 3));
        assertEquals(3, activity.senderUi.filterType);
        // Code 1111 makes the sender finish.
        command(new CountReport().buildCodeJson(1111));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutOpenInfoShowsTheLinkStatusAndLeavingTellsThePeer() throws Exception {
        // Built without OpenInfo, unlike the sender opened in start.
        ActivityController<CubeSenderActivity> plain = Robolectric.buildActivity(CubeSenderActivity.class).setup();
        // the stream's status, as the native library reports it: 25 fps, rtt 2500; the codec is
        // the encoder's (20, from the sender opened before)
        NativeVideoRtc.getInstance().onNetworkStatus(1, 25, 2500, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // An rtt of 2500 is shown as 2, whole thousands with the remainder dropped, and the size
        // as 0x0.
        assertEquals("hevc 0x0 rtt:2", plain.get().senderUi.realtimeText.getText().toString());
        plain.destroy();
        // Destroying the screen sends 1111 to the peer, and expect waits for it.
        peer.expect(1111);
    }
}
