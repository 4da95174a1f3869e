/*
 * Static helpers for the running app: package lookup, debug checks, a locale test, a switch that
 * sets one log level on both Logger and NativeVideoRtc, and a null-guarded short toast.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.widget.Toast;

import app.crash.Logger;
import app.util.TextBuilder;
import com.lantevan.modtrunk.medialib.NativeVideoRtc;

public class AppUtils {

    public static boolean debugMode;
    public static int anetType = -1;

    /**
     * Looks up this app's own package with flags 0; on NameNotFoundException it logs an error and
     * returns null.
     */
    public static final PackageInfo getPackageInfo(Context c) {
        PackageInfo pi = null;
        try {
            PackageManager pm = c.getPackageManager();
            pi = pm.getPackageInfo(c.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("AppUtils", "Impossible to find version of current package !!");
        }
        return pi;
    }

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo.versionCode;
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the application flags; any exception leaves the result
     * false.
     */
    public static boolean isDebuggable(Context c) {
        boolean debuggable = false;
        try {
            ApplicationInfo appInfo = c.getApplicationInfo();
            debuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
        }
        return debuggable;
    }

    /**
     * True when the locale's language code ends with "zh", e.g. "zh" itself.
     */
    public static boolean isChineseLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.locale.getLanguage().endsWith("zh");
    }

    /**
     * Level is 6 when activated and 0 otherwise; it goes to Logger and NativeVideoRtc and then,
     * with a "setLogLevel:" builder, to TextBuilder.appendAndLog.
     */
    public static void setDebugMode(boolean activated) {
        debugMode = activated;
        Logger.setLevel(activated ? 6 : 0);
        NativeVideoRtc.getInstance().setLogLevel(debugMode ?
                6 : 0);
        TextBuilder.appendAndLog(new StringBuilder().append("setLogLevel:"), !debugMode ? 0 : 6, "AppUtils");
    }

    public static void showToast(Context context, String message) {
        if (context != null) {

            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
