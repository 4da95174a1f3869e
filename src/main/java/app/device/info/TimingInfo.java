/*
 * Records three timing values on the instance and writes them as codT, rsoT and gccT into a static
 * json shared by every instance, returning its text.
 */
package app.device.info;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static json and instance are not part of the serialized state.
 */
public class TimingInfo implements Serializable {
    public int codecTime;
    public int rsoTime;
    public int gccTime;
    public static JSONObject json = new JSONObject();
    public static TimingInfo instance = null;

    public String buildJson(int codecT,int rsoT,int gccT){
        codecTime = codecT;
        rsoTime = rsoT;
        gccTime = gccT;
        // The fields are set before the puts, so they hold the new values even if the JSON write
        // fails.
        try{
            json.put("codT",codecT);
            json.put("rsoT",rsoT);
            json.put("gccT",gccT);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return json.toString();
    }
}
