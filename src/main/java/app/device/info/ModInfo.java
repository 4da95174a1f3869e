/*
 * Lazily created singleton that puts a mod string into the shared static json and returns its
 * text; buildJson does not set the mod field itself.
 */
package app.device.info;

import org.json.JSONException;
import org.json.JSONObject;

public class ModInfo {
    public static JSONObject json = new JSONObject();
    public static ModInfo self = null;
    public String mod;

    public static ModInfo getInstance() {
        if (self == null) {
            self = new ModInfo();
        }
        return self;
    }

    public String buildJson(String mod) {
        try {
            json.put("mod", mod);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
