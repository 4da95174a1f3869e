/*
 * Starts installation when the notification's install broadcast arrives. It goes through the
 * singleton, so latestVersion from the last check must still be in memory, or installApk returns
 * false.
 */
package app.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.crash.Logger;

public class VersionInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.error("VersionReceiver", action);
        if ("com.hytera.download.action.VERSION_INSTALL".equals(action)) {
            Logger.debug("VersionReceiver", "start install");
            VersionManager.getInstance().installApk(context);
        }
    }
}
