/*
 * Creates a window surface on the EglCore's display and config and stores it in the core, so
 * makeCurrent binds that surface with the core's context; createWindowSurface must run first.
 */
package app.texture.encode;

import android.opengl.EGL14;
import android.view.Surface;

/**
 * An EGL window surface drawn with an EglCore's context.
 */
public class EglSurfaceBase {
    public EglCore eglCore;

    public EglSurfaceBase(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    public void createWindowSurface(Surface surface) {
        eglCore.eglSurface = EGL14.eglCreateWindowSurface(eglCore.eglDisplay, eglCore.eglConfig, surface,
                new int[]{EGL14.EGL_NONE}, 0);
    }

    public void makeCurrent() {
        EGL14.eglMakeCurrent(eglCore.eglDisplay, eglCore.eglSurface, eglCore.eglSurface, eglCore.eglContext);
    }
}
