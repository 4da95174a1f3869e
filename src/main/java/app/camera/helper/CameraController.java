package app.camera.helper;

/**
 * What the screens ask of the camera helper.
 */
public abstract class CameraController {
    // closes the open camera and opens the one with this id
    public abstract int selectCamera(int id);

    public abstract int openCamera(int id);

    // crops the picture by this zoom level
    public abstract void setFlashMode(int level);

    // the angle the camera's picture is turned on this display
    public abstract int computeZoom(int cameraId);

    // toggles the torch; true when it is now on
    public abstract boolean isReady();

    // releases the camera
    public abstract int getState();

    public abstract int setPreviewSize(int state);
}
