package app.camera.helper;

/**
 * The view area a camera listener is told about.
 */
public class Viewport {
}
