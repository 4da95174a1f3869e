/*
 * Provides a static gate over android.util.Log in which each method logs only when the shared
 * level reaches its threshold, and otherwise returns the level itself.
 */
package app.crash;

import android.util.Log;

/**
 * Log wrapper; a higher level lets more detailed messages through
 * (errors from 2, verbose from 6).
 */
public class Logger {
    /**
     * Zero by default, so nothing is logged until setLevel raises it.
     */
    public static int level = 0;

    public Logger() {
    }

    public static int debug(String tag, String msg) {
        return level >= 5 ? Log.d(tag, msg) : level;
    }

    public static int error(String tag, String msg) {
        return level >= 2 ? Log.e(tag, msg) : level;
    }

    public static int info(String tag, String msg) {
        return level >= 4 ? Log.i(tag, msg) : level;
    }

    public static void setLevel(int lev) {
        level = lev;
        // Logged through Log.i directly, so this line appears whatever the new level is.
        Log.i("abc", "java loglevel:" + level);
    }

    public static int verbose(String tag, String msg) {
        return level >= 6 ? Log.v(tag, msg) : level;
    }

    public static int warn(String tag, String msg) {
        return level >= 3 ? Log.w(tag, msg) : level;
    }
}
