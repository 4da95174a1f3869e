/*
 * Holds a rectangle parsed from the JSON keys x, y, w and h, each defaulting to 0 when absent.
 */
package app.device.info;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewRect {
    private JSONObject json = new JSONObject();
    public static ViewRect instance = null;
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    public ViewRect(){

    }

    public void parseJson(String string) {
        try {
            JSONObject object = new JSONObject(string);
            // The "c" value is read and dropped; malformed text leaves the previous rectangle in
            // place.
            int code = object.optInt("c");
            x = object.optInt("x");
            y = object.optInt("y");
            width = object.optInt("w");
            height = object.optInt("h");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
