/*
 * Drives the sender screen against a Peer connection. The peer's zoom, page, recording, close,
 * file-request, beauty, brightness and filter commands act on the screen, and its replies and
 * offers come back through peer.expect. setUp opens the screen with an OpenInfo extra after
 * setting the native.file.port property; tearDown clears that property and closes the peer. Work
 * started by peer messages finishes asynchronously, so results are polled with Peer.until or
 * CameraTestRig.waitFor instead of being read at once.
 */
package com.lantevan.paipai.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.lantevan.camera.CameraScroller;
import com.lantevan.paipai.GApplication;
import com.lantevan.paipai.R;
import com.lantevan.paipai.test.Peer;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import app.camera.helper.CameraTestRig;
import app.camera.helper.CameraTwoHelper;
import app.camera.model.Thumbnail;
import app.device.info.CountReport;
import app.device.info.ReportInfo;
import app.device.info.TimingInfo;
import app.device.info.TransferInfo;
import app.media.render.FrameDispatcher;
import app.media.scan.FileUtils;

/** The sender screen the peer opens with 1101, driven by the peer's commands. */
@RunWith(RobolectricTestRunner.class)
public class WddCameraSendActivityTest {
    Peer peer;
    ActivityController<WddCameraSendActivity> controller;
    WddCameraSendActivity sender;

    @Before
    public void setUp() throws Exception {
        peer = new Peer();
        // Set before the screen is built and cleared in tearDown so it does not carry over into
        // other tests.
        System.setProperty("native.file.port", "0");
        TimingInfo open = new TimingInfo();
        open.buildJson(20, 30, 0);
        controller = Robolectric.buildActivity(WddCameraSendActivity.class, new Intent().putExtra("OpenInfo", open)).setup();
        sender = controller.get();
    }

    @After
    public void tearDown() {
        System.clearProperty("native.file.port");
        peer.close();
    }

    static String file(int code, String name) {
        // Wraps a transfer record for name in a report with the given code; 1191 asks the sender
        // for that file.
        return new CountReport().buildJson(code, new TransferInfo().buildJson(name, name, 0, 19889));
    }

    @Test
    public void zoomPageAndRecordingFollowThePeerAndCloseGoesBothWays() throws Exception {
        TextView zoom = sender.findViewById(R.id.tv_zoom);
        peer.send(new ReportInfo().buildJson(1161, 35));
        // The label is updated after the message arrives, so it is polled: zoom 35 shows as 4.5x
        // and 20 as 2x.
        Peer.until(() -> zoom.getText().toString().equals("4.5x"));
        peer.send(new ReportInfo().buildJson(1161, 20));
        Peer.until(() -> zoom.getText().toString().equals("2x"));

        CameraScroller pages = sender.findViewById(R.id.camera_scroller);
        // Page index 1 is selected at start; 1181 with 0 then moves the scroller to page 0.
        assertEquals(1, pages.getCurrentSelectedIndex());
        // the page names fill the scroller, which sits below the zoom label
        assertTrue(pages.getTop() > 0);
        // The selected page's name runs from the scroller's top to its full height.
        assertEquals(0, pages.getChildAt(1).getTop());
        assertEquals(pages.getHeight(), pages.getChildAt(1).getBottom());
        peer.send(new ReportInfo().buildJson(1181, 0));
        Peer.until(() -> pages.getCurrentSelectedIndex() == 0);
        View timer = sender.findViewById(R.id.record_time);
        // the sender shows its camera
        CameraTestRig.addCameras(sender);
        sender.surfaceCreated(((SurfaceView) sender.findViewById(R.id.surface_view)).getHolder());
        peer.send(new CountReport().buildCodeJson(1131));
        // 1131 starts recording and shows the timer; 1133 stops it and hides the timer as
        // INVISIBLE rather than GONE.
        Peer.until(() -> timer.getVisibility() == View.VISIBLE);
        // into the camera folder, made as the phone has none
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // Recording creates DCIM/Camera on external storage when the folder is missing.
        Peer.until(folder::isDirectory);
        peer.send(new CountReport().buildCodeJson(1133));
        Peer.until(() -> timer.getVisibility() == View.INVISIBLE);

        // a plain file where the camera folder goes: the record tap shows recording, then no more
        for (File clip : folder.listFiles()) clip.delete();
        folder.delete();
        folder.createNewFile();
        sender.findViewById(R.id.shutter_button).performClick();
        // The timer becomes visible within the click itself, before it is hidden again.
        assertEquals(View.VISIBLE, timer.getVisibility());
        Peer.until(() -> timer.getVisibility() == View.INVISIBLE);

        peer.send(new CountReport().buildCodeJson(1111));
        // A 1111 from the peer finishes the sender; destroying it then sends 1111 back, so the
        // close works in both directions.
        Peer.until(sender::isFinishing);
        // Runs the rest of the lifecycle so that the destroy path runs.
        controller.pause().stop().destroy();
        peer.expect(1111);
    }

    @Test
    public void fileRequestIsAnsweredOnlyInsideTheAppFolder() throws Exception {
        File root = new File(FileUtils.getAppRootPath());
        root.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(root, "clip.mp4"))) {
            out.write(new byte[]{1, 2, 3});
        }
        // The request for a name that climbs out of the app folder is sent first; the reply read
        // next must still describe clip.mp4.
        peer.send(file(1191, "../outside.mp4"));
        peer.send(file(1191, "clip.mp4"));
        JSONObject reply = new JSONObject(peer.expect(1192).getString("cnt"));
        assertEquals("clip.mp4", reply.getString("name"));
        // The size is the three bytes written above.
        assertEquals(3, reply.getLong("size"));
        assertTrue(reply.getString("path").endsWith("/clip.mp4"));
    }

    @Test
    public void newThumbnailIsSavedAndOfferedToThePeer() throws Exception {
        // Created up front so the thumbnail can be saved there; the offer's path must then point
        // to an existing file.
        new File(FileUtils.getLocalnailDirPath()).mkdirs();
        Thumbnail nail = new Thumbnail();
        nail.id = 301;
        nail.name = "IMG_1.jpg";
        nail.thumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Posted on EventBus as a new photo's thumbnail would be; the sender saves it and offers
        // it to the peer with 1321.
        EventBus.getDefault().post(nail);
        JSONObject offer = new JSONObject(peer.expect(1321).getString("cnt"));
        assertEquals("IMG_1.jpg", offer.getString("name"));
        assertTrue(new File(offer.getString("path")).isFile());
    }

    @Test
    public void thePhoneComingToRestFocusesTheMiddleOfTheScreen() throws Exception {
        CameraTestRig.addCameras(sender);
        sender.surfaceCreated(((SurfaceView) sender.findViewById(R.id.surface_view)).getHolder());
        // The camera session opens asynchronously, so the test waits for a capture session before
        // sending sensor events.
        CameraTwoHelper camera = (CameraTwoHelper) sender.streamer.surfaceConfig.backend;
        CameraTestRig.waitFor(() -> camera.session.captureSession != null);
        // a tall screen; moved (a change of 3 m/s²), then still: the accelerometer's listener
        // asks for focus
        int[] screen = {GApplication.screenWidth, GApplication.screenHeight};
        GApplication.screenWidth = 1080;
        GApplication.screenHeight = 2340;
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        try {
            // Readings of x = 0, 3, 3 with gravity on z: the step from 0 to 3 is the movement, and
            // the repeated 3 is the still reading.
            for (float x : new float[]{0, 3, 3}) {
                shadowOf((SensorManager) sender.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                        SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, 0, 9.8f}).build());
            }
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            GApplication.screenWidth = screen[0];
            GApplication.screenHeight = screen[1];
        }
        // the middle of the 4000x3000 sensor
        Rect area = camera.session.requestBuilder.get(CaptureRequest.CONTROL_AF_REGIONS)[0].getRect();
        assertEquals(2000, area.centerX());
        assertEquals(1500, area.centerY());
    }

    @Test
    public void beautyBrightnessAndFilterReachThePreviewAndTheStream() throws Exception {
        CameraTestRig.addCameras(sender);
        sender.surfaceCreated(((SurfaceView) sender.findViewById(R.id.surface_view)).getHolder());
        // The preview and the stream each have their own dispatcher, and both must receive the
        // same settings.
        FrameDispatcher preview = sender.streamer.surfaceConfig.renderer.dispatcher;
        FrameDispatcher stream = sender.streamer.rtpStream.session.dispatcher;
        // as the viewer's bars and filter list send them: beauty 0..5, brightness progress - 80
        for (int i : new int[]{4, 1}) {
            peer.send(new ReportInfo().buildJson(3001, i));
            peer.send(new ReportInfo().buildJson(3011, 10 * i - 80));
            peer.send(new ReportInfo().buildJson(3021, 2 * i));
            // The filter is sent last, so once the stream shows it the earlier beauty and
            // brightness commands are taken to have been handled, in order.
            Peer.until(() -> stream.filterType == 2 * i);
            for (FrameDispatcher dispatcher : new FrameDispatcher[]{preview, stream}) {
                assertEquals(i, dispatcher.beauty.level);
                // Brightness is stored as the offset divided by 320 in the current curve's slot:
                // for i = 4 the offset is -40, giving -0.125; for i = 1 it is -70, giving
                // -0.21875.
                assertEquals((10 * i - 80) / 320f, dispatcher.beauty.values[dispatcher.curve], 0.0001f);
                assertEquals(2 * i, dispatcher.filterType);
            }
        }
        // The encoder keeps the last filter sent, 2 from the final round where i = 1.
        assertEquals(2, sender.streamer.rtpStream.session.encoder.filterType);
    }
}
