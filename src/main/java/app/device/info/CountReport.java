/*
 * Lazily created singleton that reads a code and content from JSON text, and writes report JSON
 * with a fixed "v" of 12.0 and "t" of 1 into one json object reused across calls.
 */
package app.device.info;

import org.json.JSONException;
import org.json.JSONObject;

public class CountReport {
    public JSONObject json = new JSONObject();
    public static CountReport self = null;
    public int code = 0;
    public String content;

    public CountReport() {
    }

    public static CountReport getInstance() {
        if (self == null) {
            self = new CountReport();
        }

        return self;
    }

    /**
     * A missing "c" gives 0 and a missing "cnt" gives an empty string; malformed text is printed
     * and leaves both fields unchanged.
     */
    public void parseJson(String string) {
        try {
            JSONObject object = new JSONObject(string);
            code = object.optInt("c");
            content = object.optString("cnt");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String buildJson(int report_c, String report_cnt) {
        try {
            json.put("v", 12.0);
            json.put("t", 1);
            json.put("c", report_c);
            json.put("cnt", report_cnt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Because json is reused, a "cnt" put by an earlier buildJson call stays in this output.
     */
    public String buildCodeJson(int report_c) {
        try {
            json.put("v", 12.0);
            json.put("t", 1);
            json.put("c", report_c);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
