/*
 * Lazily created singleton around the private "youpat" preferences file, opened with App.context
 * on the first getInstance call.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.App;

public class PrefsHelper {
    public static PrefsHelper instance;

    public SharedPreferences preferences;

    /**
     * The second null test inside the lock stops two racing threads from both creating an
     * instance.
     */
    public static PrefsHelper getInstance() {
        if (instance == null) {
            synchronized (PrefsHelper.class) {
                if (instance == null) {
                    instance = new PrefsHelper(App.context);
                }
            }
        }
        return instance;
    }

    public PrefsHelper(Context context) {
        preferences = context.getSharedPreferences("youpat", Context.MODE_PRIVATE);
    }

    /**
     * commit() writes synchronously; a null value throws NullPointerException when unboxed.
     */
    public void putBoolean(String key, Boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
