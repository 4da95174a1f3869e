package app.scan;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import app.crash.Logger;

/**
 * Opens the camera (the default one for id -1) on the camera thread and hands it to the scanner
 * view on the main thread.
 */
public class OpenCameraTask implements Runnable {
    public final CameraThread cameraThread;
    public final int cameraId;

    public OpenCameraTask(CameraThread cameraThread, int cameraId) {
        this.cameraThread = cameraThread;
        this.cameraId = cameraId;
    }

    @Override
    public void run() {
        Camera camera = null;
        try {
            camera = cameraId == -1 ? Camera.open() : Camera.open(cameraId);
        } catch (RuntimeException e) {
            Logger.error("OpenCameraTask", "open camera " + cameraId + " failed: " + e);
        }
        final BaseScannerView.CameraWrapper wrapper = camera == null ? null
                : new BaseScannerView.CameraWrapper(camera, Math.max(cameraId, 0));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cameraThread.scannerView.setupCameraPreview(wrapper);
            }
        });
    }
}
