/*
 * Looks up camera capabilities through the system camera service and works out picture and preview
 * sizes, caching each on one shared instance. Callers get that instance from getInstance, which
 * keeps whichever context arrives first. Both size getters read the camera's stream configuration
 * map and ask SizeCalculator for a default size. They then turn that size to portrait when the
 * given screen point is taller than it is wide.
 */
package app.sensor.orientation;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import app.crash.Logger;
import app.device.info.TimingInfo;

public class CameraInfo {
    public static int PICTURE_MODE = 1;
    public static int PREVIEW_MODE = 2;
    public static int VIDEO_MODE = 3;
    public static int PICTURE_FORMAT = 1;
    public static int PREVIEW_FORMAT = 2;
    public static int VIDEO_FORMAT = 3;
    // layoutMode values: 1 streams to the peer, 3 is the local camera
    public static int LAYOUT_STREAM = 1;
    public static int LAYOUT_STANDALONE = 3;
    public static CameraInfo instance;
    public static TimingInfo cache = new TimingInfo();
    public Context context;
    public CameraManager cameraManager;
    public Size pictureSize = null;
    public Size previewSize = null;
    public CameraInfo(Context context) {
        this.context = context;
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public static CameraInfo getInstance(Context context) {
        if (instance == null) {
            instance = new CameraInfo(context);
        }
        return instance;
    }

    public Size getPictureSize(int cameraID, Point point) {
        // Once set, the cached size is returned whatever cameraID or point is passed, so a later
        // call for another camera or orientation gets the first answer.
        if (pictureSize != null) return pictureSize;
        try {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(String.valueOf(cameraID));
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // The field is assigned here and may be reassigned by the swap below, so the cached
            // value is the one after any rotation.
            pictureSize = SizeCalculator.getDefaultPictureSize(map, ImageFormat.JPEG);

            // Example: a 4000x3000 default with point 1080x2340 becomes 3000x4000, while a square
            // or landscape point leaves the size as returned.
            if (point.x < point.y) {
                if (pictureSize.getWidth() > pictureSize.getHeight()) {
                    pictureSize = new Size(pictureSize.getHeight(), pictureSize.getWidth());
                }
            }

            return pictureSize;
        } catch (CameraAccessException e) {
            Logger.error("DeviceManager", "getCameraCharacteristics error:" + e.getMessage());
            return null;
        }
    }

    public Size getPreviewSize(int cameraID, Point point) {
        if (previewSize != null) return previewSize;
        try {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(String.valueOf(cameraID));
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Unlike the picture size, the preview default is chosen with the screen point as an
            // input.
            previewSize = SizeCalculator.getDefaultPreviewSize(map, point);

            if (point.x < point.y) {
                if (previewSize.getWidth() > previewSize.getHeight()) {
                    previewSize = new Size(previewSize.getHeight(), previewSize.getWidth());
                }
            }

            return previewSize;
        } catch (CameraAccessException e) {
            Logger.error("DeviceManager", "getCameraCharacteristics error:" + e.getMessage());
            return null;
        }
    }

    /**
     * Not cached, and returns null if the characteristics cannot be read, or no camera is given.
     */
    public StreamConfigurationMap getStreamConfigurationMap(String cameraID) {
        if (cameraID == null) return null;
        try {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraID);
            return characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
