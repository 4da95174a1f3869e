package app.media.render;

/**
 * How far the camera picture is turned, in quarter turns.
 */
public enum CameraFrame {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /**
     * Any angle in degrees, negative or past 360; one that is not a multiple of 90 gives NORMAL.
     */
    public static CameraFrame fromAngle(int angle) {
        int degrees = ((angle % 360) + 360) % 360;
        return degrees % 90 == 0 ? values()[degrees / 90] : NORMAL;
    }
}
