package app.camera.helper;

import android.hardware.camera2.CameraCharacteristics;

/**
 * Callbacks from the camera helper; the helper shown calls only onViewChanged.
 */
public interface CameraListener {
    void onViewportChanged(Viewport viewport);
    void onViewChanged(int width, int height, CameraCharacteristics characteristics);
    void onCameraSelected(int id);
}
