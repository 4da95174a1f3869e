package app.common;

import android.os.Environment;

import java.io.File;

import app.media.scan.FileUtils;

public class StoragePaths {
    /**
     * Computed once at class load. For example, a storage root of /sdcard gives
     * /sdcard/DCIM/Camera.
     */
    public static final String CAMERA_DIR = Environment.getExternalStorageDirectory().toString()+"/DCIM/Camera";
    /**
     * A relative path, "logs/crash" where the separator is "/".
     */
    public static final String CRASH_LOG_DIR = "logs" + File.separator + "crash";

    /**
     * The app folder of that name, as FileUtils.createAppFolders makes it: "localnail",
     * "recvnail", or "history" (the camera folder's history).
     */
    public static String getDir(String name) {
        switch (name) {
            case "localnail":
                return FileUtils.getLocalnailDirPath();
            case "recvnail":
                return FileUtils.getRecvnailDirPath();
            default:
                return FileUtils.getHistoryDirPath();
        }
    }
}
