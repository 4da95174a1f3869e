package app.device.info;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Static json and instance are not part of the serialized state.
 */
public class Brightness implements Serializable {
    public int level;
    public static JSONObject json = new JSONObject();
    public static Brightness instance = null;

    public Brightness() {
    }
}
