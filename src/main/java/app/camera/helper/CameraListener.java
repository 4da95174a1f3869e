package app.camera.helper;

import android.hardware.camera2.CameraCharacteristics;

/**
 * Callbacks from the camera helper; the helper shown calls only onCameraCharacteristics.
 */
public interface CameraListener {
    void onInfoUpdate(Viewport viewport);
    void onCameraCharacteristics(int width, int height, CameraCharacteristics characteristics);
    void onCameraIndexChanged(int id);
}
