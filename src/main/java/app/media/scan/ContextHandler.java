package app.media.scan;

import android.content.Context;
import android.location.Location;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.camera.helper.CameraController;
import net.ixvevel.ExifReader;

/**
 * Saves what the camera captures: names the output files and writes the JPEG bytes. Its handler
 * runs on the camera helper's looper.
 */
public class ContextHandler {
    public CameraController controller;
    public Context context;
    public Handler handler;

    public ContextHandler(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * One capture to be saved.
     */
    public class SaveRequest {
        public int width;
        public int height;
        public byte[] data;
        public int saveType;
        public String path;
        public String name;
        public String mimeType;
        public long dateTaken;
        public Location location;
    }

    /**
     * A new file in DCIM/PPCamera: type 1 a photo (IMG_*.jpg), otherwise a video (VID_*.mp4). Null
     * when the folder cannot be made.
     */
    public static File createOutputFile(int type, String suffix) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "PPCamera");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, (type == 1 ? "IMG_" : "VID_") + time + suffix + (type == 1 ? ".jpg" : ".mp4"));
    }

    public static String createFilePath(int type, String suffix) {
        File file = createOutputFile(type, suffix);
        return file == null ? null : file.getPath();
    }

    /**
     * Writes the JPEG bytes, EXIF included, to the request's path.
     */
    public void writeJpeg(ExifReader exif, SaveRequest request) throws IOException {
        try (FileOutputStream out = new FileOutputStream(request.path)) {
            out.write(request.data);
        }
    }
}
