/*
 * Camera2 parameter type built from a width, height and CameraCharacteristics; it declares no
 * fields.
 */
package app.camera.model;

import android.hardware.camera2.CameraCharacteristics;

public class CameraParams {
    public CameraParams(int width, int height, CameraCharacteristics characteristics) {
    }
}
