package app.camera.helper;

/**
 * What the screens ask of the camera helper.
 */
public abstract class CameraController {
    // closes the open camera and opens the one with this id
    public abstract int selectCamera(int id);

    public abstract int openCamera(int id);

    // crops the picture by this zoom level
    public abstract void setZoomLevel(int level);

    // the angle the camera's picture is turned on this display
    public abstract int getCameraAngle(int cameraId);

    // toggles the torch; true when it is now on
    public abstract boolean toggleFlashlight();

    // releases the camera
    public abstract int release();

    public abstract int changeSession(int state);
}
