package app.camera.helper;

import java.lang.ref.WeakReference;

/**
 * Lets a background job reach the camera helper without keeping it alive.
 */
public class CameraHelperRef {
    public final WeakReference<CameraTwoHelper> helper;

    public CameraHelperRef(WeakReference<CameraTwoHelper> helper) {
        this.helper = helper;
    }

    public CameraTwoHelper getHelper() {
        return helper.get();
    }
}
