/*
 * Turns a camera2 StreamConfigurationMap into display strings and default sizes for the camera
 * settings. Format lists become parallel arrays of labels and values, and size lists become "WxH"
 * strings. Default sizes are picked by pixel area: the largest overall for pictures, and the
 * largest that fits the screen for preview and video. Hardware level numbers become their names.
 */
package app.sensor.orientation;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.util.Size;

/**
 * Picks camera output sizes and turns sizes, formats and levels into the labels the settings show.
 */
public class SizeCalculator {

    public static String[][] getFormatStrings(int[] formats) {
        // [0] the labels, [1] the format values as decimal strings (JPEG is "256")
        String[][] entries = new String[2][formats.length];
        for (int i = 0; i < formats.length; i++) {
            entries[0][i] = formatName(formats[i]);
            entries[1][i] = String.valueOf(formats[i]);
        }
        return entries;
    }

    /**
     * Listed formats give their constant's name; any other value shows as hex, e.g. 4660 gives
     * "0x1234".
     */
    static String formatName(int format) {
        switch (format) {
            case ImageFormat.JPEG: return "JPEG";
            case ImageFormat.YUV_420_888: return "YUV_420_888";
            case ImageFormat.NV21: return "NV21";
            case ImageFormat.YV12: return "YV12";
            case ImageFormat.PRIVATE: return "PRIVATE";
            case ImageFormat.RAW_SENSOR: return "RAW_SENSOR";
            case ImageFormat.RAW10: return "RAW10";
            case ImageFormat.RAW12: return "RAW12";
            case ImageFormat.DEPTH16: return "DEPTH16";
            default: return "0x" + Integer.toHexString(format);
        }
    }

    /**
     * The sizes the camera can write in the given image format, e.g. "4032x3024".
     */
    public static String[] getPictureSizeStrings(StreamConfigurationMap map, int format) {
        return sizeStrings(map.getOutputSizes(format));
    }

    /**
     * Preview sizes are the ones offered for a SurfaceTexture output.
     */
    public static String[] getPreviewSizeStrings(StreamConfigurationMap map) {
        return sizeStrings(map.getOutputSizes(SurfaceTexture.class));
    }

    /**
     * Video sizes are the ones offered for a MediaRecorder output.
     */
    public static String[] getVideoSizeStrings(StreamConfigurationMap map) {
        return sizeStrings(map.getOutputSizes(MediaRecorder.class));
    }

    /**
     * Keeps the order of the map's sizes, so string i describes size i.
     */
    static String[] sizeStrings(Size[] sizes) {
        String[] strings = new String[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            strings[i] = sizes[i].getWidth() + "x" + sizes[i].getHeight();
        }
        return strings;
    }

    /**
     * The largest size the camera gives in this format.
     */
    public static Size getDefaultPictureSize(StreamConfigurationMap map, int format) {
        // The strict comparison keeps the first of several equal-area sizes; the result is null
        // when the map lists no size.
        Size best = null;
        for (Size size : map.getOutputSizes(format)) {
            if (best == null || area(size) > area(best)) best = size;
        }
        return best;
    }

    public static Size getDefaultPreviewSize(StreamConfigurationMap map, Point screen) {
        return largestWithin(map.getOutputSizes(SurfaceTexture.class), screen);
    }

    public static Size getDefaultVideoSize(StreamConfigurationMap map, Point screen) {
        return largestWithin(map.getOutputSizes(MediaRecorder.class), screen);
    }

    /**
     * The largest size whose long and short sides both fit the screen's, in either orientation;
     * the smallest size when none fits. For a 1080x2340 screen, 1920x1080 fits and 2560x1440
     * does not.
     */
    static Size largestWithin(Size[] sizes, Point screen) {
        int screenLong = Math.max(screen.x, screen.y);
        int screenShort = Math.min(screen.x, screen.y);
        Size best = null;
        Size smallest = null;
        for (Size size : sizes) {
            // The smallest size is found in the same pass and serves as the fallback.
            if (smallest == null || area(size) < area(smallest)) smallest = size;
            // Comparing long side to long side and short side to short side ignores orientation,
            // so 1080x1920 and 1920x1080 both fit a 1080x2340 screen.
            boolean fits = Math.max(size.getWidth(), size.getHeight()) <= screenLong
                    && Math.min(size.getWidth(), size.getHeight()) <= screenShort;
            if (fits && (best == null || area(size) > area(best))) best = size;
        }
        // The result is null only when sizes is empty.
        return best != null ? best : smallest;
    }

    /**
     * Multiplied as a long, so large sizes cannot overflow an int.
     */
    static long area(Size size) {
        return (long) size.getWidth() * size.getHeight();
    }

    /**
     * The numbers are those of CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL; an unknown
     * number stays in its label.
     */
    public static String getHardwareLevelString(int level) {
        switch (level) {
            case 0: return "LIMITED";
            case 1: return "FULL";
            case 2: return "LEGACY";
            case 3: return "LEVEL_3";
            case 4: return "EXTERNAL";
            default: return "UNKNOWN(" + level + ")";
        }
    }
}
