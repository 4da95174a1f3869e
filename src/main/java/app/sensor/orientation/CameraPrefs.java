/*
 * Reads and writes string preferences, sending keys listed in SIZE_KEYS to a separate preferences
 * file per suffix and all other keys to the app's default preferences.
 */
package app.sensor.orientation;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import java.util.ArrayList;

public class CameraPrefs {
    /**
     * 512 >> 1 gives 256, held as the string "256".
     */
    public static final String DEFAULT_FORMAT = String.valueOf(512 >> 1);
    public static final ArrayList<String> SIZE_KEYS = new ArrayList<>(3);

    // Keys stored per camera instead of in the default preferences
    static {
        SIZE_KEYS.add("pref_picture_size");
        SIZE_KEYS.add("pref_preview_size");
        SIZE_KEYS.add("pref_picture_format");
        SIZE_KEYS.add("pref_video_size");
    }

    public Point screenSize = new Point();
    public Context context;
    public SharedPreferences defaultPrefs;

    public CameraPrefs(Context context) {
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(screenSize);
        this.context = context;
    }

    public SharedPreferences getPrefs(String suffix) {
        // Suffix "0" opens the file named by the package name plus "_camera_0", and mode 0 is
        // private.
        return context.getSharedPreferences(context.getPackageName() + "_camera_" + suffix, 0);
    }

    public String getString(String suffix, String key, String defaultValue) {
        // For keys outside SIZE_KEYS the suffix is ignored, so every suffix shares one value.
        return (SIZE_KEYS.contains(key) ? getPrefs(suffix) : defaultPrefs).getString(key, defaultValue);
    }

    public boolean putString(String suffix, String key, String value) {
        SharedPreferences.Editor editor = (SIZE_KEYS.contains(key) ? getPrefs(suffix) : defaultPrefs).edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether it succeeded.
        return editor.commit();
    }
}
