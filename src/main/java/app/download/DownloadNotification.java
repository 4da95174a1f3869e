package app.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lantevan.paipai.R;

/**
 * The status-bar notification (id 0) shown while a new version downloads; callers post it and
 * cancel it through notificationManager. On API 26+ it has its own channel.
 */
public class DownloadNotification {
    public NotificationManager notificationManager;
    public Notification notification;
    public int progress;

    public DownloadNotification(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("version_download", "Update", NotificationManager.IMPORTANCE_LOW));
        }
        notification = new NotificationCompat.Builder(context, "version_download")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Downloading the new version")
                .build();
    }
}
