package app.camera.cube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.camera2.CaptureRequest;
import android.view.SurfaceHolder;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lantevan.paipai.R;
import com.lantevan.paipai.act.WddCameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.camera.helper.CameraTestRig;
import app.camera.helper.CameraTwoHelper;
import app.core.App;
import app.media.render.FrameDispatcher;

@RunWith(RobolectricTestRunner.class)
public class WddCameraActivityTest {
    WddCameraActivity activity;
    CameraPreviewFragment camera;

    @Before
    public void start() throws InterruptedException {
        App.context = RuntimeEnvironment.getApplication();
        CameraTestRig.addCameras(App.context);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.setupActivity(WddCameraActivity.class);
        camera = activity.cubeController;
        SurfaceHolder holder = camera.surfaceView.getHolder();
        camera.surfaceCreated(holder);
        camera.surfaceChanged(holder, 0, 1080, 1440);
        CameraTestRig.waitFor(() -> helper().session.captureSession != null);
    }

    CameraTwoHelper helper() {
        return (CameraTwoHelper) camera.textureCamera.surfaceConfig.backend;
    }

    @Test
    public void opensTheBackCameraOnThePhotoPage() {
        assertEquals("0", helper().cameraDevice.getId());
        assertEquals(camera.modeCapture, camera.currentMode);
        assertNotNull(helper().session.requestBuilder);
    }

    @Test
    public void torchZoomAndSwitchGoToTheCamera() throws InterruptedException {
        activity.findViewById(R.id.btn_flashlight).performClick();
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) helper().session.requestBuilder.get(CaptureRequest.FLASH_MODE));
        activity.findViewById(R.id.tv_zoom).performClick();
        assertEquals("2x", ((TextView) activity.findViewById(R.id.tv_zoom)).getText().toString());
        activity.findViewById(R.id.btn_camera_switch).performClick();
        CameraTestRig.waitFor(() -> "1".equals(helper().cameraDevice.getId()));
        assertEquals("1", helper().cameraDevice.getId());
        activity.findViewById(R.id.btn_camera_switch).performClick();
        CameraTestRig.waitFor(() -> "0".equals(helper().cameraDevice.getId()));
        assertEquals("0", helper().cameraDevice.getId());
    }

    @Test
    public void pagesAndFiltersReachThePreview() {
        // to the video page and back: the surface is laid out anew, the camera stays
        camera.onSwipe(1);
        camera.surfaceChanged(camera.surfaceView.getHolder(), 0, 1080, 1920);
        camera.onSwipe(2);
        camera.surfaceChanged(camera.surfaceView.getHolder(), 0, 1080, 1440);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, helper().facing);

        FrameDispatcher preview = camera.textureCamera.surfaceConfig.renderer.dispatcher;
        camera.zoomListener.onFilterSelected(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, preview.filterType);
        ((SeekBar) activity.findViewById(R.id.seekbar_beauty)).setProgress(4);
        ((SeekBar) activity.findViewById(R.id.seekbar_bright)).setProgress(120);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, preview.beauty.level);
        assertEquals(0.125f, preview.beauty.values[preview.curve], 0.0001f);
    }
}
