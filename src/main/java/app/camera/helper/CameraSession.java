/*
 * Drives one Camera2 device through dispatch codes. CREATE_SESSION stores the device and works out
 * the zoom steps. SURFACE_CHANGE sizes the preview SurfaceTexture, makes the JPEG reader and
 * configures a session with both surfaces, and sessionCallback then starts a repeating autofocus
 * preview request. TORCH reissues that request with a new flash mode, and TAKE_PICTURE sends a
 * one-shot still to the reader, turned by computeCameraAngle. Calls need this order:
 * CREATE_SESSION before SURFACE_CHANGE, while TORCH and TAKE_PICTURE do nothing until the session
 * is configured.
 */
package app.camera.helper;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.crash.Logger;
import app.sensor.orientation.JobExecutor;
import app.sensor.orientation.JobTask;
import app.sensor.orientation.SizeCalculator;
import app.video.codec.ScreenInfo;

/**
 * The open camera's capture session: preview into the helper's SurfaceTexture, torch, crop zoom
 * and still capture into a JPEG reader. Everything runs on the helper's handler.
 */
public class CameraSession {
    // camera ids as the camera manager lists them
    public static final int CAMERA_BACK = 0;
    public static final int CAMERA_FRONT = 1;
    public static final int STATE_PREVIEW = 0;
    // dispatch codes
    static final int CREATE_SESSION = 1;
    static final int SURFACE_CHANGE = 2;
    static final int TORCH = 6;
    public static final int TAKE_PICTURE = 8;
    // the zoom levels the gesture views give run to 100
    static final int ZOOM_LEVELS = 100;

    public Context context;
    public Handler backgroundHandler;
    public CameraCharacteristics characteristics;
    /**
     * Sensor pixels cropped from each side per zoom level, set by CREATE_SESSION; 0 means zoom has
     * no effect.
     */
    public float zoomStepX;
    public float zoomStepY;
    public CameraDevice cameraDevice;
    /**
     * The preview request, kept so that TORCH can reissue it with the same target and autofocus
     * mode.
     */
    public CaptureRequest.Builder requestBuilder;
    public CameraCaptureSession captureSession;
    public ImageReader imageReader;
    public Surface outputSurface;
    public int state = STATE_PREVIEW;

    public CameraSession(Context context, Handler handler) {
        this.context = context;
        this.backgroundHandler = handler;
    }

    public CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            captureSession = session;
            try {
                // The repeating request targets only the preview surface; the reader receives only
                // stills.
                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                requestBuilder.addTarget(outputSurface);
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                session.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
            } catch (CameraAccessException e) {
                Logger.error("CameraSession", "start preview error:" + e.getMessage());
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            Logger.error("CameraSession", "capture session configure failed");
        }
    };

    public void dispatch(int what, Object arg, Object extra) {
        try {
            switch (what) {
                case CREATE_SESSION:
                    cameraDevice = (CameraDevice) arg;
                    characteristics = ((CameraManager) context.getSystemService(Context.CAMERA_SERVICE))
                            .getCameraCharacteristics(cameraDevice.getId());
                    Rect active = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                    Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                    // the top level crops each side so the picture is magnified by the largest zoom
                    float cropped = maxZoom == null || maxZoom < 1 ? 0 : 1 - 1 / maxZoom;
                    // With maxZoom 4, cropped is 0.75; a 4000 pixel wide array gives 4000 * 0.75 /
                    // 2 / 100 = 15 px per level, so level 100 leaves 1000 px, a quarter of the
                    // width. A null zoom or one below 1 gives 0.
                    zoomStepX = active == null ? 0 : active.width() * cropped / 2 / ZOOM_LEVELS;
                    zoomStepY = active == null ? 0 : active.height() * cropped / 2 / ZOOM_LEVELS;
                    break;
                case SURFACE_CHANGE:
                    SurfaceTexture texture = (SurfaceTexture) arg;
                    // Returns before anything is created, so no reader or session is made.
                    if (texture == null || cameraDevice == null) {
                        Logger.error("CameraSession", "no surface for the preview");
                        return;
                    }
                    StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    Size preview = SizeCalculator.getDefaultPreviewSize(map, ScreenInfo.getScreenSize(context));
                    Size picture = SizeCalculator.getDefaultPictureSize(map, ImageFormat.JPEG);
                    texture.setDefaultBufferSize(preview.getWidth(), preview.getHeight());
                    outputSurface = new Surface(texture);
                    // Up to two JPEGs can be held at once; the listener takes only the newest.
                    imageReader = ImageReader.newInstance(picture.getWidth(), picture.getHeight(), ImageFormat.JPEG, 2);
                    imageReader.setOnImageAvailableListener(imageListener, backgroundHandler);
                    if (extra != null) ((ViewChangeListener) extra).onViewChange(preview.getWidth(), preview.getHeight());
                    // Both surfaces go into the session because a capture request may target only
                    // surfaces configured in it.
                    cameraDevice.createCaptureSession(createCaptureSurfaces(outputSurface), sessionCallback, backgroundHandler);
                    break;
                case TORCH:
                    if (requestBuilder == null) return;
                    // Only the string "torch" turns the light on; any other value, null included,
                    // turns it off.
                    requestBuilder.set(CaptureRequest.FLASH_MODE, "torch".equals(arg)
                            ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
                    captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
                    break;
                case TAKE_PICTURE:
                    if (captureSession == null) return;
                    CaptureRequest.Builder still = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                    still.addTarget(imageReader.getSurface());
                    // A Surface.ROTATION_* index, 0 to 3, which computeCameraAngle multiplies by
                    // 90.
                    int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                    still.set(CaptureRequest.JPEG_ORIENTATION, computeCameraAngle(characteristics, rotation));
                    captureSession.capture(still.build(), null, backgroundHandler);
                    break;
            }
        } catch (CameraAccessException|IllegalStateException e) {
            // IllegalStateException: the device or session was closed meanwhile, e.g. a switch's
            // close job closing the device while its open is still being handled here.
            Logger.error("CameraSession", "dispatch " + what + " error:" + e.getMessage());
        }
    }

    /**
     * Each JPEG the camera delivers is saved by a JpegSaveTask on the helper's executor.
     */
    public ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = reader.acquireLatestImage();
            if (image == null) return;
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            // The bytes are copied out before close, because the buffer belongs to the image.
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            int width = image.getWidth();
            int height = image.getHeight();
            image.close();
            CameraTwoHelper.CameraHandler handler = (CameraTwoHelper.CameraHandler) backgroundHandler;
            CameraTwoHelper helper = handler.helper.get();
            // after release the executor is gone and the picture is dropped
            if (helper == null || helper.orientationTracker.jobExecutor.executor == null) return;
            JobExecutor jobs = helper.orientationTracker.jobExecutor;
            // The save job holds the helper only weakly, so a pending save does not keep the
            // helper alive.
            jobs.executor.execute(new JobTask(jobs, new JpegSaveTask(new CameraHelperRef(handler.helper), width, height, data)));
        }
    };

    public List<Surface> createPreviewSurfaces(Surface surface) {
        List<Surface> surfaces = new ArrayList<>();
        surfaces.add(surface);
        return surfaces;
    }

    public List<Surface> createCaptureSurfaces(Surface surface) {
        List<Surface> surfaces = createPreviewSurfaces(surface);
        surfaces.add(imageReader.getSurface());
        return surfaces;
    }

    /**
     * Degrees the camera's picture must turn to stand upright on a display with this rotation
     * (Surface.ROTATION_*); the front camera's is mirrored.
     */
    public static int computeCameraAngle(CameraCharacteristics characteristics, int rotation) {
        Integer sensor = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        int sensorDegrees = sensor == null ? 0 : sensor;
        int displayDegrees = rotation * 90;
        if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
            return (360 - (sensorDegrees + displayDegrees) % 360) % 360;
        }
        return (sensorDegrees - displayDegrees + 360) % 360;
    }
}
