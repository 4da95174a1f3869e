/*
 * Hosts a camera preview under a square finder overlay and works out how the camera image must be
 * turned for the current display. Subclasses receive frames through Camera.PreviewCallback, and
 * CameraPreview asks for one frame per start() call. Flash and aspect tolerance can be set before
 * a camera is open: they are kept in fields and applied by setupCameraPreview.
 */
package app.scan;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.common.util.BitmapUtil;

/**
 * The camera part of the QR scanner: a preview filling the view with a square finder frame over
 * it. The camera is opened on cameraThread (OpenCameraTask), which then calls
 * setupCameraPreview on the main thread; frames come to onPreviewFrame one at a time.
 */
public abstract class BaseScannerView extends FrameLayout implements Camera.PreviewCallback {
    public CameraThread cameraThread;
    /**
     * Null until OpenCameraTask delivers a camera, and stays null if opening failed;
     * getRotationCount and setFlash check for that.
     */
    public CameraWrapper cameraWrapper;
    public CameraPreview preview;
    public Rect framingRectInPreview;
    public ViewFinder viewFinder;
    public float aspectTolerance = 0.1f;
    /**
     * Kept even while no camera is open, so setupCameraPreview can apply it later.
     */
    public boolean flashOn;

    public BaseScannerView(Context context) {
        super(context);
        viewFinder = new ViewFinder(context);
    }

    /**
     * An open camera and its id.
     */
    public static class CameraWrapper {
        public final Camera camera;
        public final int cameraId;

        public CameraWrapper(Camera camera, int cameraId) {
            this.camera = camera;
            this.cameraId = cameraId;
        }
    }

    /**
     * Puts the preview of the opened camera under the finder frame and starts it.
     */
    public void setupCameraPreview(CameraWrapper wrapper) {
        cameraWrapper = wrapper;
        // A failed open arrives as null: the field is cleared and the current child views are left
        // as they are.
        if (wrapper == null) {
            return;
        }
        // Removes any earlier preview and also detaches the finder, which can have only one
        // parent, before both are added again.
        removeAllViews();
        preview = new CameraPreview(getContext(), wrapper, this);
        preview.aspectTolerance = aspectTolerance;
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the preview so the finder draws on top of it.
        addView(viewFinder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Applies a flash choice that was made while no camera was open.
        setFlash(flashOn);
    }

    /**
     * How many quarter turns the camera image needs to stand upright on this display.
     */
    public int getRotationCount() {
        if (cameraWrapper == null) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraWrapper.cameraId, info);
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // The display rotation in degrees: 0, 90, 180 or 270.
        int degrees = 90 * (rotation == Surface.ROTATION_90 ? 1 : rotation == Surface.ROTATION_180 ? 2 : rotation == Surface.ROTATION_270 ? 3 : 0);
        // The front camera's image is mirrored, so its sum is negated. For example, a back camera
        // with orientation 90 on an unrotated display gives (90 - 0 + 360) % 360 = 90, which is
        // one quarter turn. A front camera with orientation 270 on a display turned 90 gives (360
        // - 0) % 360 = 0.
        int result = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        return result / 90;
    }

    /**
     * Each new CameraPreview copies this value, so a change takes effect from the next
     * setupCameraPreview on.
     */
    public void setAspectTolerance(float tolerance) {
        aspectTolerance = tolerance;
    }

    public void setFlash(boolean on) {
        flashOn = on;
        if (cameraWrapper == null) {
            return;
        }
        Camera.Parameters parameters = cameraWrapper.camera.getParameters();
        // A camera without a flash reports no flash modes, and then nothing is set.
        if (parameters.getSupportedFlashModes() == null) {
            return;
        }
        // Torch mode keeps the light on for as long as scanning runs.
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        cameraWrapper.camera.setParameters(parameters);
    }

    /**
     * The square the user holds the code in, 5/8 of the shorter side, centred; dimmed around.
     */
    public static class ViewFinder extends View {
        public Rect framingRect;
        public Paint paint = new Paint();

        public ViewFinder(Context context) {
            super(context);
        }

        public synchronized Rect getFramingRect() {
            return framingRect;
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            // For a 1080x1920 view, the side is 675, left is 202 and top is 622 after integer
            // division.
            int side = Math.min(w, h) * 5 / 8;
            int left = (w - side) / 2;
            int top = (h - side) / 2;
            // Locked together with getFramingRect, so a reader on another thread sees the newest
            // rectangle.
            synchronized (this) {
                framingRect = new Rect(left, top, left + side, top + side);
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            Rect frame = getFramingRect();
            // Nothing is drawn until the first size change has set the rectangle.
            if (frame == null) {
                return;
            }
            paint.setColor(0x60000000);
            // Four bands cover everything outside the frame: the band above it, the bands to its
            // left and right, and the band below it.
            canvas.drawRect(0, 0, getWidth(), frame.top, paint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            canvas.drawRect(frame, paint);
            // Sets the style back to fill, so the next onDraw fills its dim bands instead of
            // outlining them.
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * CameraPreview uses this to decide whether to swap the view's sides before it matches preview
     * aspect ratios.
     */
    public boolean isPortrait() {
        return BitmapUtil.getScreenOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT;
    }
}
