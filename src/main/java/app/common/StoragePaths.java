/*
 * Defines two directory paths: the camera folder on external storage and a relative crash-log
 * folder.
 */
package app.common;

import android.os.Environment;

import java.io.File;

public class StoragePaths {
    public static final String CAMERA_DIR = Environment.getExternalStorageDirectory().toString()+"/DCIM/Camera";
    public static final String CRASH_LOG_DIR = "logs" + File.separator + "crash";
}
