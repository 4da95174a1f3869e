package app.camera.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CaptureRequest;

import org.robolectric.RuntimeEnvironment;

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

    @Before
    public void open() throws InterruptedException {
        context = RuntimeEnvironment.getApplication();
        CameraTestRig.addCameras(context);
        helper = new CameraTwoHelper(context);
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
        helper.setFlashMode(20);
        assertEquals(new Rect(300, 225, 3700, 2775), helper.session.requestBuilder.get(CaptureRequest.SCALER_CROP_REGION));
    }

    @Test
    public void torchTogglesTheFlashMode() {
        assertTrue(helper.isReady());
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) helper.session.requestBuilder.get(CaptureRequest.FLASH_MODE));
        helper.isReady();
        assertEquals(CaptureRequest.FLASH_MODE_OFF, (int) helper.session.requestBuilder.get(CaptureRequest.FLASH_MODE));
    }

    @Test
    public void selectCameraClosesTheOldAndOpensTheNew() throws InterruptedException {
        helper.selectCamera(CameraSession.CAMERA_FRONT);
        CameraTestRig.waitFor(() -> helper.cameraDevice != null && "1".equals(helper.cameraDevice.getId()));
        assertEquals(1, helper.facing);
        assertEquals("1", helper.cameraDevice.getId());
        // the front camera's 270 degree sensor, mirrored, on an upright display
        assertEquals(90, helper.computeZoom(1));
    }
}
