/*
 * Turns the OkHttp reply to a version check into one result code, sent through the manager's
 * toastListener with the caller's tag. A 200 or 206 body is parsed as JSON into VersionInfo and
 * stored as the manager's latestVersion, which getApkPath and installApk rely on later. Codes: -2
 * network failure, -3 other HTTP status, -5 bad JSON or rejected versionName, 0 already current, 3
 * verified APK on disk, 2 same version downloading, 1 download needed.
 */
package app.download;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.crash.Logger;
import app.util.TextBuilder;
import app.common.util.BitmapUtil;

public class VersionCheckCallback implements Callback {
    public final Context context;
    public final VersionManager manager;
    public final int tag;

    public VersionCheckCallback(VersionManager versionManager, int tag, Context context) {
        this.manager = versionManager;
        this.tag = tag;
        this.context = context;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        this.manager.toastListener.onResult(this.tag, -2, null);
        Logger.debug("VersionManager", "checkVersion onFailure:" + e.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        boolean md5Matches = false;
        // string() consumes and closes the body, so it is read once and the text reused for
        // logging and parsing.
        String body = response.body().string();
        StringBuilder message = TextBuilder.newBuilder("response code:");
        message.append(response.code());
        message.append(" \nstring:");
        message.append(body);
        Logger.debug("VersionManager", message.toString());
        if (response.code() == 200 || response.code() == 206) {
            VersionManager.VersionInfo versionInfo = new VersionManager.VersionInfo();
            try {
                JSONObject object = new JSONObject(body);
                // The opt getters return defaults for missing keys instead of throwing, so only
                // malformed JSON reaches the catch; a missing apkSize gives 0, which createTask
                // turns into Integer.MAX_VALUE.
                versionInfo.versionCode = object.optInt("versionCode");
                versionInfo.versionName = object.optString("versionName");
                versionInfo.apkSize = object.optInt("apkSize");
                versionInfo.md5 = object.optString("md5");
                versionInfo.forceUpdate = object.optBoolean("forceUpdate");
                versionInfo.updateContent = object.optString("updateContent");
            } catch (JSONException e) {
                e.printStackTrace();
                versionInfo = null;
            }
            // versionName becomes the APK file name in the download directory, so a name resolving
            // elsewhere is dropped and reported as -5.
            if (versionInfo != null && !isInDownloadDir(versionInfo.versionName)) {
                Logger.debug("VersionManager", "invalid versionName:" + versionInfo.versionName);
                versionInfo = null;
            }
            // Assigned even when null, so a failed check clears an earlier version and getApkPath
            // then returns null.
            this.manager.latestVersion = versionInfo;
            if (this.manager.latestVersion != null) {
                Logger.debug("VersionManager", this.manager.latestVersion.toString());
                // Example: installed code 12 and server code 12 mean the leftover APK named by
                // versionName is deleted and 0 is reported.
                if (this.manager.currentVersionCode >= this.manager.latestVersion.versionCode) {
                    File file = new File(this.manager.getApkPath(this.context));
                    if (file.exists()) {
                        file.delete();
                        Logger.debug("VersionManager", "new apk installed, delete apk file.");
                    }
                    this.manager.toastListener.onResult(this.tag, 0, this.manager.latestVersion);
                    Logger.debug("VersionManager", "checkVersion now is last version!");
                    return;
                }
                if (this.manager.latestVersion != null) {
                    String apkPath = this.manager.getApkPath(this.context);
                    Logger.debug("VersionManager", "errCode path:" + apkPath);
                    try {
                        // A file whose hash matches latestVersion.md5 means the download already
                        // finished, so code 3 lets the caller install without fetching again; an
                        // IOException leaves md5Matches false.
                        if (BitmapUtil.checkMd5(this.manager.latestVersion.md5, new File(apkPath))) {
                            md5Matches = true;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (md5Matches) {
                    this.manager.toastListener.onResult(this.tag, 3, this.manager.latestVersion);
                    return;
                } else if (this.manager.downloadHelper == null) {
                    this.manager.toastListener.onResult(this.tag, 1, this.manager.latestVersion);
                    return;
                } else if (this.manager.downloadHelper.info.fileName.equals(this.manager.latestVersion.versionName) && this.manager.downloadHelper.state == DownloadHelper.RUNNING) {
                    this.manager.toastListener.onResult(this.tag, 2, this.manager.latestVersion);
                    return;
                } else {
                    // an older version's download stops, and the new one is offered
                    this.manager.downloadHelper.cancel();
                    // Cleared so that the next check takes the no-helper branch.
                    this.manager.downloadHelper = null;
                    this.manager.toastListener.onResult(this.tag, 1, this.manager.latestVersion);
                    return;
                }
            }
            this.manager.toastListener.onResult(this.tag, -5, null);
            return;
        }
        this.manager.toastListener.onResult(this.tag, -3, null);
    }

    /**
     * Resolves both paths canonically, collapsing '..' and links, then requires the target to lie
     * strictly below the directory. Example: with directory /x/version, 'app.apk' gives
     * /x/version/app.apk and passes, while '../app.apk' gives /x/app.apk and fails.
     */
    private boolean isInDownloadDir(String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            File dir = this.manager.getDownloadDir(this.context).getCanonicalFile();
            File target = new File(dir, fileName).getCanonicalFile();
            return target.getPath().startsWith(dir.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
