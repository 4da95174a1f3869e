/*
 * Describes a file transfer as JSON. buildJson writes port, path, name and size into a static json
 * shared across instances, while parseJson keeps only path and name on the singleton. The nested
 * FileInfo parses incoming file entries into static fields, so there is a single current entry at
 * a time. parseNamed expects a Base64 name, which encodeBase64 can produce.
 */
package app.device.info;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.scan.MediaItem;

public class TransferInfo {
    public static JSONObject json = new JSONObject();
    public static TransferInfo self = null;
    public String path;
    public String name;
    public ArrayList<MediaItem> files;

    public TransferInfo(){
        files = new ArrayList<>();
    }

    /**
     * NO_WRAP keeps the output on a single line; e.g. "ab" becomes "YWI=".
     */
    public static String encodeBase64(String str) {
        String enc = "";
        try {
            byte buf[] = str.getBytes("UTF-8");
            enc  = Base64.encodeToString(buf, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return enc ;
        }

        return enc;
    }

    /**
     * The decoded bytes become a String in the platform default charset; bad Base64 raises
     * IllegalArgumentException, which is not caught here.
     */
    public static String decodeBase64(String str) {
        String dec = "";
        try {
            byte buf[] = str.getBytes("UTF-8");
            dec = new String(Base64.decode(buf, Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return dec;
        }
        return dec;
    }

    public static TransferInfo getInstance() {
        if (self == null) {
            self = new TransferInfo();
        }
        return self;
    }

    /**
     * Port and size are read into locals and dropped; a missing path or name becomes an empty
     * string.
     */
    public void parseJson(String string) {
        try {
            JSONObject object = new JSONObject(string);
            int port = object.optInt("port");
            path = object.optString("path");
            name = object.optString("name");
            long size = object.optLong("size");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String buildJson(String path, String name, long size, int port) {
        try {
            json.put("port", port);
            json.put("path", path);
            json.put("name", name);
            json.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * All fields are static, so each parse overwrites the one shared entry.
     */
    public static class FileInfo {
        public static JSONObject json = new JSONObject();
        public static String path;
        public static String name;
        public static long size;

        public FileInfo() {
        }

        /**
         * Leaves name untouched, so it keeps whatever an earlier parseNamed set.
         */
        public static void parseJson(String string) {
            try {
                JSONObject object = new JSONObject(string);
                path = object.optString("path");
                size = object.optLong("size");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public static void parseNamed(String string) {
            try {
                JSONObject object = new JSONObject(string);
                path = object.optString("path");
                // The name must be Base64 text; it is decoded back to the original string.
                name = decodeBase64(object.optString("name"));
                size = object.optLong("size");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
