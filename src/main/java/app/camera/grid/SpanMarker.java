/*
 * Declares an empty grid-package interface with no methods to implement.
 */
package app.camera.grid;

public interface SpanMarker {
}
