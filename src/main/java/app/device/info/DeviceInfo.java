/*
 * Gathers device details into JSON for sending, and reads the same keys back from a received JSON
 * string into fields, which savePrefs then stores in shared preferences. buildInfo fills the
 * static json shared by all instances, so keys from an earlier call persist. parseJson fills the
 * fields of the singleton returned by getInstance. Codec limits are written as width x height
 * strings, keyed by direction and format.
 */
package app.device.info;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;
import app.util.PrefsHelper;
import app.video.codec.ScreenInfo;
import app.video.codec.VideoCodecLister;
import app.common.util.BitmapUtil;

public class DeviceInfo {
    public static JSONObject json = new JSONObject();
    public static DeviceInfo self = null;

    /**
     * Default before parsing; parseJson replaces it with 0 when the received JSON has no "version"
     * key.
     */
    public int version = 1001;
    public String modSdk;
    public String avcEncoder;
    public String avcDecoder;
    public String hevcEncoder;
    public String hevcDecoder;
    /**
     * Stays -1 until parseJson sets it.
     */
    public int brightness = -1;
    public String displaySize;
    public String resolution;

    /**
     * Returns null for a null context; a JSONException returns whatever keys were already written.
     */
    public String buildInfo(Context mContext) {
        if (mContext == null) {
            return null;
        } else {
            try {
                json.put("version", AppUtils.getVersionCode(mContext));
                json.put("modsdk", Build.MODEL + "@" + Build.VERSION.SDK);
                json.put("brt", BitmapUtil.getScreenBrightness(mContext));
                json.put("ds", ScreenInfo.screenWidth+"x"+ScreenInfo.screenHeight);
                json.put("rs", ScreenInfo.realWidth+"x"+ScreenInfo.realHeight);

                ArrayList<HashMap<String, Object>> mediaCodecList =
                        (ArrayList<HashMap<String, Object>>) VideoCodecLister.listVideoCodecs();

                // Each codec map supplies isenc, type, maxW and maxH. A later entry of the same
                // format and direction overwrites an earlier one, and formats other than AVC and
                // HEVC are skipped.
                for (HashMap<String, Object> map : mediaCodecList) {
                    // equals(true) autoboxes to Boolean.TRUE, so only a Boolean true counts as an
                    // encoder.
                    if (map.get("isenc").equals(true)) {
                        if (map.get("type").equals("video/avc")) {
                            json.put("avcenc", map.get("maxW") + "x" + map.get("maxH"));
                        } else if (map.get("type").equals("video/hevc")) {
                            json.put("hevcenc", map.get("maxW") + "x" + map.get("maxH"));
                        }
                    } else if (map.get("type").equals("video/avc")) {
                        json.put("avcdec", map.get("maxW") + "x" + map.get("maxH"));
                    } else if (map.get("type").equals("video/hevc")) {
                        json.put("hevcdec", map.get("maxW") + "x" + map.get("maxH"));
                    }
                }
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return json.toString();
            }
        }
    }

    /**
     * Each key is written and committed separately, giving six synchronous writes; the codec
     * fields are stored together as the describeCodecs text.
     */
    public void savePrefs() {
        PrefsHelper.getInstance().preferences.edit().putInt("pre_remote_version",version).commit();
        PrefsHelper.getInstance().preferences.edit().putString("pre_remote_modsdk",modSdk).commit();
        PrefsHelper.getInstance().preferences.edit().putString("pre_remote_vcodec",describeCodecs()).commit();
        PrefsHelper.getInstance().preferences.edit().putInt("pre_remote_brightness",brightness).commit();
        PrefsHelper.getInstance().preferences.edit().putString("pre_remote_ds",displaySize).commit();
        PrefsHelper.getInstance().preferences.edit().putString("pre_remote_rs",resolution).commit();
    }

    public static DeviceInfo getInstance() {
        if (self == null) {
            self = new DeviceInfo();
        }
        return self;
    }

    public void parseJson(String string) {
        try {
            JSONObject object = new JSONObject(string);
            version = object.optInt("version");
            modSdk = object.optString("modsdk");
            brightness = object.optInt("brt");
            displaySize = object.optString("ds");
            resolution = object.optString("rs");
            // Parse codec information.
            if (object.has("avcenc")) {
                avcEncoder = object.optString("avcenc");
            }
            if (object.has("avcdec")) {
                avcDecoder = object.optString("avcdec");
            }
            if (object.has("hevcenc")) {
                hevcEncoder = object.optString("hevcenc");
            }
            if (object.has("hevcdec")) {
                hevcDecoder = object.optString("hevcdec");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unset codecs appear as the word null, e.g. "avcenc:1920x1080\navcdec:null" followed by the
     * HEVC lines.
     */
    public String describeCodecs() {
        StringBuilder sb = new StringBuilder();

        sb.append("avcenc:").append(avcEncoder)
        .append("\navcdec:").append(avcDecoder)
        .append("\nhevcenc:").append(hevcEncoder)
        .append("\nhevcdec:").append(hevcDecoder);

        return sb.toString();
    }
}
