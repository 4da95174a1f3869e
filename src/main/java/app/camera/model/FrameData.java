/*
 * Raw frame bytes paired with a width, held in public fields.
 */
package app.camera.model;

public class FrameData {
    public byte[] data;
    public int width;
}
