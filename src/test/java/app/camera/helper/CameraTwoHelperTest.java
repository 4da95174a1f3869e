/*
 * Exercises CameraTwoHelper directly, without an activity, against the two cameras from
 * CameraTestRig. Before each test the back camera is selected on a helper with a SurfaceTexture,
 * and the test waits until its capture session exists. Assertions read the helper's device, the
 * session's request builder and its image reader. The race tests use stepUntil to stop between
 * main-looper callbacks and poll the helper's job pool to know when opens and closes have run. The
 * last test subscribes to EventBus to catch what JpegSaveTask posts after saving.
 */
package app.camera.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.camera.model.Thumbnail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Camera2 helper against the test's cameras: open through the pool, preview session, crop
 * zoom, torch and switching.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTwoHelperTest {
    Context context;
    CameraTwoHelper helper;

    /**
     * Every test starts with camera 0 open and its session configured; a test that needs an
     * unconfigured session builds its own helper.
     */
    @Before
    public void open() throws InterruptedException {
        context = RuntimeEnvironment.getApplication();
        CameraTestRig.addCameras(context);
        helper = new CameraTwoHelper(context);
        // The texture is set before selectCamera; the second helper below uses texture name 2 so
        // the two do not share one.
        helper.surfaceTexture = new SurfaceTexture(1);
        helper.selectCamera(CameraSession.CAMERA_BACK);
        CameraTestRig.waitFor(() -> helper.session.captureSession != null);
    }

    @Test
    public void opensTheCameraWithAPreviewSession() {
        assertEquals("0", helper.cameraDevice.getId());
        assertNotNull(helper.session.requestBuilder);
        // the still reader takes the largest JPEG size
        assertEquals(4000, helper.session.imageReader.getWidth());
    }

    @Test
    public void zoomLevelCropsTheActiveArray() {
        // max digital zoom 4 crops 3/8 of each side at level 100, so level 20 crops 300 and 225
        helper.setZoomLevel(20);
        // Crops of 300 of 4000 and 225 of 3000 are both 7.5% per side, leaving a 3400x2550 region
        // that keeps the 4:3 shape.
        assertEquals(new Rect(300, 225, 3700, 2775), helper.session.requestBuilder.get(CaptureRequest.SCALER_CROP_REGION));
    }

    @Test
    public void torchTogglesTheFlashMode() {
        // toggleFlashlight returns true when it turned the torch on, and a second call sets
        // FLASH_MODE_OFF.
        assertTrue(helper.toggleFlashlight());
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) helper.session.requestBuilder.get(CaptureRequest.FLASH_MODE));
        helper.toggleFlashlight();
        assertEquals(CaptureRequest.FLASH_MODE_OFF, (int) helper.session.requestBuilder.get(CaptureRequest.FLASH_MODE));
    }

    @Test
    public void selectCameraClosesTheOldAndOpensTheNew() throws InterruptedException {
        helper.selectCamera(CameraSession.CAMERA_FRONT);
        // selectCamera returns before the switch is done, so the test waits for a device whose id
        // is "1".
        CameraTestRig.waitFor(() -> helper.cameraDevice != null && "1".equals(helper.cameraDevice.getId()));
        // facing reads 1 after selecting CAMERA_FRONT.
        assertEquals(1, helper.facing);
        assertEquals("1", helper.cameraDevice.getId());
        // the front camera's 270 degree sensor, mirrored, on an upright display
        assertEquals(90, helper.getCameraAngle(1));
    }

    @Test
    public void zoomBeforeTheSessionIsConfiguredIsDropped() throws InterruptedException {
        // A separate helper is needed because the one from open() is already configured.
        CameraTwoHelper fresh = new CameraTwoHelper(context);
        fresh.surfaceTexture = new SurfaceTexture(2);
        fresh.selectCamera(CameraSession.CAMERA_FRONT);
        // the device has opened, its capture session is not configured yet
        CameraTestRig.stepUntil(() -> fresh.cameraDevice != null);
        // The zoom is asked for in the window between the device opening and the session being
        // configured.
        fresh.setZoomLevel(20);
        CameraTestRig.waitFor(() -> fresh.session.captureSession != null);
        // A null crop region once the session is up shows the early zoom was not replayed into the
        // builder.
        assertNull(fresh.session.requestBuilder.get(CaptureRequest.SCALER_CROP_REGION));
    }

    @Test
    public void aDisconnectedCameraTakesNoMoreZoom() {
        // triggerDisconnect makes the shadow manager report a disconnect; idling the looper
        // delivers it to the helper, which then holds no device.
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).triggerDisconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(helper.cameraDevice);
        helper.setZoomLevel(20);
        // The builder stays without a crop, so zoom after a disconnect goes nowhere.
        assertNull(helper.session.requestBuilder.get(CaptureRequest.SCALER_CROP_REGION));
    }

    @Test
    public void aReleaseBeforeTheCameraCallsBackLeavesNothingOpen() throws InterruptedException {
        // The pool is taken before release so the test can wait for the jobs still queued on it.
        ThreadPoolExecutor pool = helper.orientationTracker.jobExecutor.executor;
        helper.selectCamera(CameraSession.CAMERA_FRONT);
        // the switch (message 8) is handled and its open is on the pool, then a session change
        // is asked for and the helper released
        CameraTestRig.stepUntil(() -> !helper.handler.hasMessages(8));
        helper.changeSession(CameraSession.STATE_PREVIEW);
        // The session change and the release both come while the front camera's open is still
        // pending on the pool.
        helper.release();
        // Gives the pool up to 2 seconds to run its jobs; their callbacks then arrive through the
        // main looper, which is idled next.
        pool.awaitTermination(2, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(helper.cameraDevice);
    }

    @Test
    public void aSwitchBeforeTheLastOpenCalledBackLeavesOneCameraOpen() throws InterruptedException {
        List<CameraDevice> opened = new ArrayList<>();
        List<CameraDevice> closed = new ArrayList<>();
        // The helper's own callback is kept and wrapped so the test records each open and close
        // while the helper still reacts to opens, disconnects and errors.
        CameraDevice.StateCallback app = helper.stateCallback;
        helper.stateCallback = new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice device) {
                opened.add(device);
                app.onOpened(device);
            }

            @Override
            public void onClosed(CameraDevice device) {
                // Closes are only recorded, not passed to the helper.
                closed.add(device);
            }

            @Override
            public void onDisconnected(CameraDevice device) {
                app.onDisconnected(device);
            }

            @Override
            public void onError(CameraDevice device, int error) {
                app.onError(device, error);
            }
        };
        ThreadPoolExecutor pool = helper.orientationTracker.jobExecutor.executor;
        // The completed count before the switches is the baseline; four more finished jobs stand
        // for the two closes and two opens.
        long done = pool.getCompletedTaskCount();
        // to the front camera and back: both switches are handled, and the pool runs their
        // closes and opens, before the front camera's open calls back
        helper.selectCamera(CameraSession.CAMERA_FRONT);
        helper.selectCamera(CameraSession.CAMERA_BACK);
        CameraTestRig.stepUntil(() -> !helper.handler.hasMessages(8));
        // Polls up to 200 times, 10 ms apart, for the pool to catch up, then idles the looper to
        // deliver the pending open callbacks.
        for (int i = 0; i < 200 && pool.getCompletedTaskCount() < done + 4; i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();

        // Both opens called back, the helper kept the later device (back camera "0"), and only the
        // earlier front device was closed, so one camera stays open.
        assertEquals(2, opened.size());
        assertSame(opened.get(1), helper.cameraDevice);
        assertEquals("0", helper.cameraDevice.getId());
        assertEquals(Collections.singletonList(opened.get(0)), closed);
    }

    /**
     * Events received while this test is registered on the default bus, in order of posting.
     */
    final List<Thumbnail> posted = new ArrayList<>();

    @Subscribe
    public void onThumbnail(Thumbnail thumbnail) {
        posted.add(thumbnail);
    }

    @Test
    public void aSavedPhotoAnnouncesItsThumbnailUnderItsPath() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Registration is undone in finally so a failing save leaves no subscriber on the shared
        // default bus.
        EventBus.getDefault().register(this);
        try {
            // run() executes on the test thread, so the posts are delivered before the assertions
            // below.
            new JpegSaveTask(new CameraHelperRef(new WeakReference<>(helper)), 64, 48, jpeg.toByteArray()).run();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // 301 carries the thumbnail and the photo's path, then 302 tells the lists to reload
        assertEquals(2, posted.size());
        assertEquals(301, posted.get(0).id);
        assertNotNull(posted.get(0).thumbnail);
        // The path must lie in DCIM/PPCamera with an IMG_ prefix and a .jpg suffix; the name
        // itself is the failure message.
        assertTrue(posted.get(0).name, posted.get(0).name.matches(".*/DCIM/PPCamera/IMG_.*\\.jpg"));
        assertEquals(302, posted.get(1).id);
    }
}
