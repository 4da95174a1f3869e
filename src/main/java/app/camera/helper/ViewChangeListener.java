package app.camera.helper;

/**
 * Subclasses override what they need; the default does nothing.
 */
public abstract class ViewChangeListener {
    // called with the new view size
    public void onViewChange(int width, int height) {}
}
