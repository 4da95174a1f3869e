/*
 * Binds an EGL window surface to an Android Surface, remembering whether stop should release that
 * Surface.
 */
package app.texture.encode;

import android.view.Surface;

public class WindowSurface extends EglSurfaceBase {
    public Surface surface;
    public boolean releaseSurface;

    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore);
        createWindowSurface(surface);
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }
}
