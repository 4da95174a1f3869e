/*
 * Shows the crash toast from a background thread that sets up its own looper; CrashHandler starts
 * it when it handles a crash.
 */
package app.crash;

import android.content.Context;
import android.os.Looper;

import app.common.StringRes;
import app.util.AppUtils;

public class CrashToastThread extends Thread {
    public final CrashHandler handler;

    public CrashToastThread(CrashHandler crashHandler, String name) {
        super(name);
        handler = crashHandler;
    }

    @Override
    public void run() {
        // Toasts need a looper on the calling thread, and loop then keeps this thread alive to
        // dispatch the toast until the process is killed.
        Looper.prepare();
        Context context = handler.context;
        AppUtils.showToast(context, context.getString(StringRes.app_crashed));
        Looper.loop();
    }
}
