/*
 * Type constructed from a single int; it declares no fields.
 */
package app.camera.model;

public class DataSlot {
    public DataSlot(int i) {
    }
}
