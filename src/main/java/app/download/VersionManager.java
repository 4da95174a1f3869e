/*
 * Process-wide singleton holding update state: HTTP client, latest server version, active download
 * helper, listeners and notification. VersionCheckCallback fills latestVersion, and getApkPath,
 * createTask and installApk all read it, so a successful check must come first for them to yield a
 * path or URL. Results reach the UI as VersionEvent objects posted on the default EventBus, and
 * download callbacks are moved to the main thread through mainHandler.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import app.crash.Logger;
import app.util.TextBuilder;
import app.common.util.BitmapUtil;

public class VersionManager {
    public static VersionManager instance;
    public OkHttpClient httpClient;
    public DownloadHelper.DownloadListener downloadListener;
    public DownloadNotification downloadNotification;
    public DownloadHelper.DownloadListener downloadCallback;
    /**
     * Bound to the main looper, so runnables posted from other threads run on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public int currentVersionCode;
    /**
     * Default result sink: it logs the code and wraps it in a VersionEvent, so subscribers get
     * tag, errCode and info without holding this manager.
     */
    public UpdateListener toastListener = new UpdateListener() {
        @Override
        public void onResult(int tag, int errCode, VersionInfo info) {
            StringBuilder sb = new StringBuilder();
            sb.append("tag:");
            sb.append(tag);
            sb.append(" errCode:");
            sb.append(errCode);
            Logger.debug("VersionManager", sb.toString());
            EventBus.getDefault().post(new VersionEvent(tag, errCode, info));
        }
    };
    public VersionInfo latestVersion;
    public DownloadHelper downloadHelper;

    public interface UpdateListener {
        void onResult(int tag, int errCode, VersionInfo info);
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static VersionManager getInstance() {
        if (instance == null) {
            instance = new VersionManager();
        }
        return instance;
    }

    /**
     * Prefers a folder under .HNGG on writable external storage, creating it if missing, and
     * otherwise uses the app cache directory. The choice is made again on each call, so the path
     * can change if writability changes between download and install.
     */
    public final File getDownloadDir(Context context) {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory.canWrite()) {
            File file = new File(TextBuilder.appendToString(new StringBuilder().append(externalStorageDirectory.getAbsolutePath())
                    .append(File.separator).append(".HNGG"), File.separator, "version"));
            if (!file.exists()) {
                file.mkdirs();
                Logger.debug("VersionManager", "Create directory " + file.getAbsolutePath());
            }
            return file;
        }
        return context.getCacheDir();
    }

    public final String getApkPath(Context context) {
        if (this.latestVersion == null) {
            return null;
        }
        // versionName serves directly as the file name, which VersionCheckCallback checks stays
        // inside this directory.
        return getDownloadDir(context).getAbsolutePath() + File.separator + this.latestVersion.versionName;
    }

    public final DownloadHelper.DownloadInfo createTask(Context context, VersionInfo version) {
        DownloadHelper.DownloadInfo info = new DownloadHelper.DownloadInfo();
        VersionInfo versionInfo = this.latestVersion;
        // The URL comes from latestVersion, not the version argument, and is null when no version
        // is held or it has no name.
        info.url = (versionInfo == null || versionInfo.versionName == null) ? null : versionInfo.downloadUrl;
        info.directory = getDownloadDir(context).getAbsolutePath();
        info.downloadedBytes = 0L;
        // A non-positive size becomes Integer.MAX_VALUE; for example apkSize 0 gives 2147483647 as
        // the expected total.
        info.totalBytes = version.apkSize > 0 ? version.apkSize : Integer.MAX_VALUE;
        info.md5 = version.md5;
        info.fileName = version.versionName;
        return info;
    }

    public final OkHttpClient getHttpClient() {
        if (this.httpClient == null) {
            // Built once and reused: 5 s to connect and 10 s per read or write, then passed to
            // BitmapUtil.configureClient before build.
            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(5L, TimeUnit.SECONDS).writeTimeout(10L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS);
            BitmapUtil.configureClient(builder);
            this.httpClient = builder.build();
        }
        return this.httpClient;
    }

    public boolean installApk(Context context) {
        Logger.debug("VersionManager", "installNewApk begin.");
        if (context == null) {
            return false;
        }
        // Null when no latestVersion is held, which stops installation here.
        String apkPath = getApkPath(context);
        if (TextUtils.isEmpty(apkPath)) {
            Logger.debug("VersionManager", apkPath + " is empty.");
            return false;
        }
        File file = new File(apkPath);
        if (!file.exists()) {
            return false;
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            StringBuilder sb = new StringBuilder();
            sb.append(context.getPackageName());
            sb.append(".fileProvider");
            intent.setDataAndType(FileProvider.getUriForFile(context, sb.toString(), file), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file.getAbsoluteFile()), "application/vnd.android.package-archive");
            // NEW_TASK lets the activity start from a non-activity context such as the broadcast
            // receiver's.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Logger.debug("VersionManager", "low version apk path:" + file.getAbsoluteFile());
        }
        context.startActivity(intent);
        return true;
    }

    public static class VersionInfo {
        public int apkSize;
        public boolean forceUpdate;
        public String md5;
        public int versionCode;
        public String versionName;
        public String updateContent;
        // fixed: the download address never comes from the response
        public String downloadUrl = "https://www.updates.example/up";

        @Override
        public String toString() {
            StringBuilder sb = TextBuilder.newBuilder("versionCode:");
            sb.append(this.versionCode);
            sb.append("\nversionName:");
            sb.append(this.versionName);
            sb.append("\nmd5:");
            sb.append(this.md5);
            sb.append("\nforceUpdate:");
            sb.append(this.forceUpdate);
            sb.append("\napkSize:");
            sb.append(this.apkSize);
            sb.append("\nupdateContent:");
            sb.append(this.updateContent);
            return sb.toString();
        }
    }

    /**
     * Payload posted on EventBus: tag echoes the request, errCode is the VersionCheckCallback
     * outcome, and info is null for -2, -3 and -5.
     */
    public static class VersionEvent {
        public VersionInfo info;
        public int tag;
        public int errCode;

        public VersionEvent(int tag, int errCode, VersionInfo versionInfo) {
            this.tag = tag;
            this.errCode = errCode;
            this.info = versionInfo;
        }
    }
}
