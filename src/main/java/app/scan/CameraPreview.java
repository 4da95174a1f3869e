/*
 * Runs the camera preview on this surface and passes frames to the scanner view one at a time
 * through a one-shot preview callback. The surface callbacks drive it: surfaceChanged restarts the
 * preview and surfaceDestroyed stops it. start() sets the preview size, display orientation and
 * display surface before startPreview. The previewing flag means a repeated start() only arms the
 * callback again.
 */
package app.scan;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.crash.Logger;

import java.util.List;

/**
 * Shows the camera picture and asks for one frame at a time for the decoder (start() asks again
 * after a result).
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    public BaseScannerView.CameraWrapper cameraWrapper;
    public Camera.PreviewCallback previewCallback;
    public BaseScannerView scannerView;
    public float aspectTolerance = 0.1f;
    public boolean surfaceReady;
    public boolean previewing;

    public CameraPreview(Context context, BaseScannerView.CameraWrapper wrapper, BaseScannerView scannerView) {
        super(context);
        this.cameraWrapper = wrapper;
        this.previewCallback = scannerView;
        this.scannerView = scannerView;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only records the surface; the preview starts in surfaceChanged, which Android calls at
        // least once after a surface is created.
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            return;
        }
        // Stopping first clears previewing, so start() sets the size and orientation again for the
        // new surface.
        stopCameraPreview();
        start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The camera stops drawing before its surface goes away.
        stopCameraPreview();
    }

    /**
     * Starts the preview if it is not running and asks for the next frame.
     */
    public void start() {
        if (cameraWrapper == null) {
            return;
        }
        try {
            Camera camera = cameraWrapper.camera;
            if (!previewing) {
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
                // With no size listed, the camera keeps its current preview size.
                if (size != null) {
                    parameters.setPreviewSize(size.width, size.height);
                    camera.setParameters(parameters);
                }
                // Turns the on-screen picture by the quarter turns the scanner view computes for
                // this display.
                camera.setDisplayOrientation(scannerView.getRotationCount() * 90);
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
                previewing = true;
            }
            // One-shot: a single frame goes to the scanner view and then the callback is dropped,
            // so each further frame needs another start().
            camera.setOneShotPreviewCallback(previewCallback);
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the caller carries on without a running
            // preview.
            Logger.error("CameraPreview", "start preview failed: " + e);
        }
    }

    public void stopCameraPreview() {
        if (cameraWrapper == null) {
            return;
        }
        try {
            // Cleared before the calls that can throw, so a later start() sets up the preview
            // again.
            previewing = false;
            cameraWrapper.camera.setOneShotPreviewCallback(null);
            cameraWrapper.camera.stopPreview();
        } catch (Exception e) {
            Logger.error("CameraPreview", "stop preview failed: " + e);
        }
    }

    /**
     * The largest size whose aspect is within aspectTolerance of the view's, else the first.
     */
    public Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int w = getWidth();
        int h = getHeight();
        // Swaps the sides so the target is measured the same way as the camera's sizes, width over
        // height in landscape. For example, a 1080x1920 portrait view gives a target of about
        // 1.78, which 1920x1080 matches and 640x480 (1.33) misses at a tolerance of 0.1.
        if (scannerView.isPortrait()) {
            int t = w;
            w = h;
            h = t;
        }
        // Before layout the view's height is 0; the target is then set to 0 instead of dividing by
        // zero.
        double target = h == 0 ? 0 : (double) w / h;
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (Math.abs((double) size.width / size.height - target) <= aspectTolerance
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : sizes.get(0);
    }
}
