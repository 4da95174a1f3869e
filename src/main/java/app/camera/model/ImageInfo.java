/*
 * Image size, format and left, right and top edges; the int constructor sets none of them.
 */
package app.camera.model;

public class ImageInfo extends BaseModel {
    public int width;
    public int height;
    public int format;
    public int left;
    public int right;
    public int top;

    public ImageInfo(int i) {
    }
}
