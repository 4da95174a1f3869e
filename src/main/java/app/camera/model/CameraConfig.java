/*
 * Mutable data holder whose public fields mix camera settings (mode, output and preview paths,
 * size, enabled) with network details (SSID, password, local IP, gateway, frequency, owner flag).
 * The constructors fill only id, status and optionally category, so everything else keeps its
 * default until assigned directly.
 */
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
    // As a network event (EventBus): category 200 Wi-Fi, 500 P2P; id the event; status its state.
    public int category;
    public int status;
    public String ssid;
    public String password;
    public String localIp;
    public String gateway;
    public int frequency;
    public boolean isOwner;

    /**
     * Leaves category at 0, which matches neither 200 nor 500.
     */
    public CameraConfig(int id, int status) {
        this.id = id;
        this.status = status;
    }

    public CameraConfig(int category, int id, int status) {
        this.category = category;
        this.id = id;
        this.status = status;
    }
}
