/*
 * Lazily created singleton for type-3 reports. buildJson writes "v" 12.0, "t" 3, a code and a key
 * into a json object reused across calls, and parseJson reads a key back.
 */
package app.device.info;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportInfo {
    public JSONObject json = new JSONObject();
    public static ReportInfo self = null;
    public int key = 0;

    public ReportInfo() {
    }

    public static ReportInfo getInstance() {
        if (self == null) {
            self = new ReportInfo();
        }

        return self;
    }

    /**
     * Only "k" is kept, defaulting to 0 when absent; the "c" value is read into a local and
     * dropped. Malformed text leaves key unchanged.
     */
    public void parseJson(String string) {
        try {
            JSONObject object = new JSONObject(string);
            int code = object.optInt("c");
            key = object.optInt("k");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String buildJson(int report_c, int report_key) {
        try {
            json.put("v", 12.0);
            json.put("t", 3);
            json.put("c", report_c);
            json.put("k", report_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }
}
