package app.camera.model;

public class ImageInfo extends BaseModel {
    public int width;
    public int height;
    public int format;

    public ImageInfo(int i) {
    }
}
