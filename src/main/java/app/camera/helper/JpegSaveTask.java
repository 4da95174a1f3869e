package app.camera.helper;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import net.ixvevel.ExifReader;
import app.sensor.orientation.JobExecutor;
import app.crash.Logger;
import app.camera.model.Thumbnail;
import app.media.scan.ContextHandler;
import app.media.scan.SaveFailureTask;
import app.common.util.BitmapUtil;

/**
 * Background job that saves a captured JPEG and posts an event when done.
 */
public class JpegSaveTask extends JobExecutor.Job {
    public final byte[] data;
    public final int width;
    public final int height;
    public final CameraHelperRef helperRef;

    public JpegSaveTask(CameraHelperRef helperRef, int width, int height, byte[] data) {
        this.helperRef = helperRef;
        this.width = width;
        this.height = height;
        this.data = data;
    }

    @Override
    public Object run() {
        // Dispatched before any saving starts.
        helperRef.getHelper().session.dispatch(CameraTwoHelper.SAVE_TO_JPEG_FILE, null, null);
        long start = System.currentTimeMillis();
        // facing 0 maps to saveType 1; any other facing maps to 2.
        int saveType = helperRef.getHelper().facing == 0 ? 1 : 2;
        ContextHandler saver = helperRef.getHelper().orientationTracker.dispatcher;
        Logger.debug("MediaSaver", "saveDataToJpeg begin.");
        File file = ContextHandler.createOutputFile(1, "");
        // With no output file, a failure task is posted to the saver's handler. The thumbnail
        // event below is still posted.
        if (file == null) {
            saver.handler.post(new SaveFailureTask(saver));
        } else {
            ContextHandler.SaveRequest request = saver.new SaveRequest();
            request.width = width;
            request.height = height;
            request.data = data;
            request.saveType = saveType;
            request.path = file.getPath();
            request.name = file.getName();
            request.mimeType = "image/jpeg";
            request.dateTaken = System.currentTimeMillis();
            boolean saved = true;
            try {
                ExifReader exif = new ExifReader();
                exif.readExif(request.data);
                int orientation;
                // A missing orientation tag counts as 0.
                if (exif.getTagIntValue(ExifReader.TAG_ORIENTATION) != null) {
                    orientation = exif.getTagIntValue(ExifReader.TAG_ORIENTATION);
                } else {
                    orientation = 0;
                }
                int realOrientation;
                // For saveType 2, the value 2 itself is added, so orientation 1 becomes 3.
                if (2 == request.saveType) {
                    realOrientation = request.saveType + orientation;
                } else {
                    realOrientation = orientation;
                }
                Logger.error("MediaSaver", "exif orientation:" + orientation + " real orientation:" + realOrientation);
                // On API 29 and above, the bytes are inserted under DCIM/PPCamera with the
                // adjusted orientation. Older versions write the file first and register it with
                // the unadjusted orientation.
                if (Build.VERSION.SDK_INT >= 29) {
                    String relativePath = Environment.DIRECTORY_DCIM + File.separator + "PPCamera" + File.separator;
                    BitmapUtil.insertImage(saver.context, request.name, request.dateTaken, request.location, realOrientation,
                            request.data.length, relativePath, request.width, request.height, request.mimeType, request.data);
                } else {
                    saver.writeJpeg(exif, request);
                    BitmapUtil.insertImageLegacy(saver.context, request.name, request.dateTaken, request.location, orientation,
                            request.data.length, request.path, request.width, request.height, request.mimeType);
                }
            } catch (IOException e) {
                // An EXIF read or file write failure leaves the photo unsaved: it is reported as a
                // missing file is, and no thumbnail goes out for it.
                Logger.error("MediaSaver", " error get exif msg:" + e.getMessage());
                saver.handler.post(new SaveFailureTask(saver));
                saved = false;
            }
            Logger.error("MediaSaver", "filepath:" + file.getPath() + " saveType:" + 1);
            // The new photo's thumbnail (301) goes to the camera screens, which show it and offer
            // it to the peer under the photo's path.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            Thumbnail shot = new Thumbnail();
            shot.id = 301;
            shot.name = file.getPath();
            shot.thumbnail = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (saved) EventBus.getDefault().post(shot);
        }
        long end = System.currentTimeMillis();
        Logger.debug("CameraTwoHelper", "timeuser saveJpegFile w:"+width+" h:"+height+(end - start)+"ms");
        // This event is posted on every path, including failures.
        Thumbnail photoClick = new Thumbnail();
        photoClick.id = 302;
        EventBus.getDefault().post(photoClick);
        return null;
    }
}
