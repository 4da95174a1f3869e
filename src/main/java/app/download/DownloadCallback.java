/*
 * Relays a DownloadHelper's progress and completion to the shared VersionManager, posting each
 * call through its mainHandler before the listener, notification or toast is touched. On
 * completion, result 0 turns the download notification into a tap-to-install entry and starts
 * installation at once. Result 1 (MD5 mismatch) and any other code show a toast and remove the
 * notification. The manager's downloadListener then hears the result in every case.
 */
package app.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.crash.Logger;
import app.util.AppUtils;

public class DownloadCallback implements DownloadHelper.DownloadListener {
    public final Context context;
    public final VersionManager manager;

    public DownloadCallback(VersionManager versionManager, Context context) {
        this.manager = versionManager;
        this.context = context;
    }

    @Override
    public void onProgress(final double progress) {
        // The listener is read inside the posted task, so whichever listener is set when the task
        // runs receives the progress.
        this.manager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (DownloadCallback.this.manager.downloadListener != null) {
                    DownloadCallback.this.manager.downloadListener.onProgress(progress);
                }
            }
        });
    }

    @Override
    public void onFinish(final int result) {
        Logger.debug("VersionManager", "Download finished result: " + result);
        this.manager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result == 0) {
                    if (DownloadCallback.this.manager.downloadNotification != null) {
                        DownloadNotification downloadNotification = DownloadCallback.this.manager.downloadNotification;
                        // Tapping the notification sends this broadcast to VersionInstallReceiver,
                        // letting the user start installation again; newer Android demands an
                        // explicit mutability flag on PendingIntents.
                        Intent intent = new Intent(DownloadCallback.this.context, VersionInstallReceiver.class);
                        intent.setAction("com.hytera.download.action.VERSION_INSTALL");
                        downloadNotification.notification.contentIntent = PendingIntent.getBroadcast(DownloadCallback.this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        // Uses id 0, the same id the failure branches cancel.
                        downloadNotification.notificationManager.notify(0, downloadNotification.notification);
                    }
                    DownloadCallback.this.manager.installApk(DownloadCallback.this.context);
                } else if (result == 1) {
                    AppUtils.showToast(DownloadCallback.this.context, "MD5 check failed");
                    if (DownloadCallback.this.manager.downloadNotification != null) {
                        DownloadCallback.this.manager.downloadNotification.notificationManager.cancel(0);
                    }
                } else {
                    AppUtils.showToast(DownloadCallback.this.context, "Server exception.");
                    if (DownloadCallback.this.manager.downloadNotification != null) {
                        DownloadCallback.this.manager.downloadNotification.notificationManager.cancel(0);
                    }
                }
                // Runs after the branch for every result, failures included, so the listener
                // always gets the final code.
                if (DownloadCallback.this.manager.downloadListener != null) {
                    DownloadCallback.this.manager.downloadListener.onFinish(result);
                }
            }
        });
    }
}
