package app.camera.model;

public class CameraConfig {
    public int mode;
    public String outputPath;
    public String previewPath;
    public String cameraId;
    public String title;
    public String description;
    public boolean enabled = false;
    public int width;
    public int height;
    public int id;

    public CameraConfig(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public CameraConfig(int id, int width, int height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }
}
