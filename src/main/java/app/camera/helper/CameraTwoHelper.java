package app.camera.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.greenrobot.eventbus.EventBus;

import app.sensor.orientation.JobExecutor;
import app.sensor.orientation.JobTask;
import app.crash.Logger;
import app.camera.model.CameraParams;
import app.media.scan.ContextHandler;

/**
 * Camera2 controller. Device open and close run as jobs on the orientation tracker's executor.
 * Camera switches and session changes go as messages to a handler on the main looper.
 */
public class CameraTwoHelper extends CameraController {
    private static final String LOGTAG = "CameraTwoHelper";
    public ViewChangeListener viewListener;
    static final int SAVE_TO_JPEG_FILE = 7;
    private static final int TORCH_FUNCTION = 6;
    public int facing = 0;
    public int cameraId;
    public int cameraAngle;
    public CameraSession session;
    public CameraManager cameraManager;
    public CameraDevice cameraDevice;
    public SurfaceTexture surfaceTexture;
    public boolean torchOn = false;
    public CameraHandler handler;
    public CameraListener listener;
    public OrientationTracker orientationTracker;
    /** device helper create */
    public CameraTwoHelper(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // The handler holds this helper only weakly and runs on the main looper, so its messages
        // are handled on the UI thread.
        handler = new CameraHandler(Looper.getMainLooper(), this);
        viewListener = new ViewChangeListener() {
            @Override
            public void onViewChange(int width, int height) {
                // listener may be null. The characteristics passed are whatever the session holds
                // at this moment, for example the ones last stored by getCameraAngle.
                if ( listener != null )listener.onCameraCharacteristics(width, height, session.characteristics);
                EventBus.getDefault().post(new CameraParams(width, height, session.characteristics));
                Logger.verbose(LOGTAG, "onViewChange width:"+width +" height:"+height);
            }
        };
        session = new CameraSession(context, handler);
        orientationTracker = new OrientationTracker(context, handler);
        // Gives the tracker's dispatcher a back reference to this controller; release clears it
        // again.
        orientationTracker.dispatcher.controller = this;
    }

    @Override
    public int selectCamera(int id) {
        Message msg = new Message();
        msg.what = CameraHandler.SWITCH_CAMERA;
        msg.obj = id;
        handler.sendMessage(msg);
        return 0;
    }

    @Override
    public void setZoomLevel(int level) {
        // Returns with no change while no device is open or its capture session is not yet
        // configured. Negative levels are ignored, and level 0 gives the full active array.
        if (cameraDevice == null || session.captureSession == null || level < 0) return;
        CameraSession cameraSession = session;
        Rect activeRect = cameraSession.characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // crop the active array inwards by one zoom step per level on each side
        int cropX = (int) (cameraSession.zoomStepX * level);
        int cropY = (int) (cameraSession.zoomStepY * level);
        // Example: active array (0,0,4000,3000) with steps 100 and 75 at level 4 gives
        // (400,300,3600,2700).
        Rect zoomRect = new Rect(activeRect.left + cropX, activeRect.top + cropY, activeRect.right - cropX, activeRect.bottom - cropY);
        cameraSession.requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
        Logger.debug("CameraSession", "zoomRect: " + zoomRect);
        try {
            CaptureRequest request = cameraSession.requestBuilder.build();
            // Replaces the repeating request so the new crop takes effect. No capture callback is
            // attached.
            cameraSession.captureSession.setRepeatingRequest(request, null, cameraSession.backgroundHandler);
        } catch (CameraAccessException|IllegalStateException e) {
            // IllegalStateException: the session is the one of a device just switched from, whose
            // close ended it; the new device's session takes over once configured.
            e.printStackTrace();
        }
    }

    @Override
    public int getCameraAngle(int cameraId) {
        CameraSession cameraSession = session;
        // Stays -1 when the characteristics cannot be read.
        int camAngle = -1;
        try {
            // Camera ids go to the camera manager as decimal strings. The result is stored on the
            // session, so later view-change callbacks see it too.
            cameraSession.characteristics = ((CameraManager) cameraSession.context.getSystemService(Context.CAMERA_SERVICE)).getCameraCharacteristics("" + cameraId);
            int rotation = ((WindowManager) cameraSession.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            camAngle = CameraSession.computeCameraAngle(cameraSession.characteristics, rotation);
            Logger.info("CameraSession", "initCharacteristics camAngle:" + camAngle + " cameraId:" + cameraId);
        } catch (CameraAccessException e) {
            Logger.error("CameraSession", "getCameraCharacteristics error:" + e.getMessage());
        }
        return camAngle;
    }
    
    @Override
    public boolean toggleFlashlight() {
        // Each call flips the torch: it sends "torch" when off and "off" when on, then returns the
        // new state.
        String command = torchOn ? "off" : "torch";
        session.dispatch(TORCH_FUNCTION, command, null);
        torchOn = !torchOn;
        return torchOn;
    }
    
    @Override
    public int release() {
        // Releases the capture session, then the image reader, then drops the session reference.
        // After this, session is null.
        CameraSession cameraSession = session;
        if (cameraSession != null) {
            CameraCaptureSession captureSession = cameraSession.captureSession;
            if (captureSession != null) {
                captureSession.close();
                cameraSession.captureSession = null;
            }
            ImageReader imageReader = cameraSession.imageReader;
            if (imageReader != null) {
                imageReader.close();
                cameraSession.imageReader = null;
            }
            session = null;
        }
        // Must be queued before the executor is shut down below. Shutdown still lets the queued
        // close job finish, but once executor is null, closeCamera schedules nothing.
        closeCamera();
        OrientationTracker tracker = orientationTracker;
        ContextHandler dispatcher = tracker.dispatcher;
        if (dispatcher != null) {
            // Breaks the back reference set in the constructor.
            dispatcher.controller = null;
        }
        tracker.listener.disable();
        JobExecutor jobExecutor = tracker.jobExecutor;
        jobExecutor.executor.shutdown();
        jobExecutor.executor = null;
        return 0;
    }

    /** to open the camera commonly specify the camera's id */
    @SuppressLint("MissingPermission")
    public final int openCamera(final int id) {
        // Opening runs on the tracker's executor; device callbacks arrive on handler, on the main
        // looper.
        JobExecutor jobExecutor = orientationTracker.jobExecutor;
        JobExecutor.Job openJob = new JobExecutor.Job() {
            @Override
            public Object run() {
                try {
                    cameraManager.openCamera("" + id, stateCallback, handler);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        ThreadPoolExecutor executor = jobExecutor.executor;
        // After release has cleared the executor, the open is dropped and 0 is still returned.
        if (executor != null) {
            executor.execute(new JobTask(jobExecutor, openJob));
        }
        return 0;
    }
    
    public final int closeCamera() {
        JobExecutor jobExecutor = orientationTracker.jobExecutor;
        JobExecutor.Job closeJob = new JobExecutor.Job() {
            @Override
            public Object run() {
                // cameraDevice is cleared after closing, so a second close job does nothing.
                if (cameraDevice != null) {
                    cameraDevice.close();
                    cameraDevice = null;
                }
                return null;
            }
        };
        ThreadPoolExecutor executor = jobExecutor.executor;
        if (executor != null) {
            executor.execute(new JobTask(jobExecutor, closeJob));
        }
        return 0;
    }
    
    public CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice device) {
            Logger.debug(LOGTAG, "device opened :" + device.getId());
            // Opened after a release: nothing uses it, so it is closed again.
            if (session == null) {
                device.close();
                return;
            }
            // A device an earlier open left here after its close job had found none (a switch
            // before that open called back) is closed now, so only one device stays open.
            if (cameraDevice != null && cameraDevice != device) cameraDevice.close();
            // Stored first so that setZoomLevel and closeCamera can see the open device. Session
            // creation is dispatched before the surface change.
            cameraDevice = device;
            session.dispatch(CameraHandler.CREATE_SESSION, device, null);
            session.dispatch(CameraHandler.SURFACE_CHANGE, surfaceTexture, viewListener);
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice device) {
            Logger.warn(LOGTAG, "onDisconnected");
            // The device is closed and, when it is the stored one, forgotten, so zoom and close
            // no longer reach it.
            device.close();
            if (cameraDevice == device) cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice device, int error) {
            Logger.error(LOGTAG, "error occur when open camera :" + device.getId() + " error code:" + error);
            device.close();
            if (cameraDevice == device) cameraDevice = null;
            
        }
    };

    @Override
    public int changeSession(int state) {
        // state chooses preview or capture surfaces when the message is handled.
        Message handlerMsg = new Message();
        handlerMsg.what = CameraHandler.CHANGE_SESSION;
        handlerMsg.obj = state;
        handler.sendMessage(handlerMsg);
        return 0;
    }

    /**
     * Before every message, pending tasks are run in insertion order while holding the handler's
     * lock.
     */
    public static class CameraHandler extends Handler {
        private static final int CREATE_SESSION = 0x1;
        private static final int SURFACE_CHANGE = 0x2;
        private static final int SWITCH_CAMERA = 8;
        private static final int CHANGE_SESSION = 18;

        public final WeakReference<CameraTwoHelper> helper;
        public ArrayList<Runnable> pendingTasks = new ArrayList<>();
        
        public CameraHandler(Looper looper, CameraTwoHelper helper) {
            super(looper);
            this.helper = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once the helper has been garbage collected.
            if (this.helper.get() == null) return;
            synchronized (this) {
                while ( !pendingTasks.isEmpty() ) {
                    Runnable task = pendingTasks.remove(0);
                    if (task != null) task.run();
                }
            }
            final CameraTwoHelper helper = this.helper.get();
            // The pending tasks may have let the helper be collected.
            if (helper == null) return;
            switch (msg.what) {
                case CHANGE_SESSION:
                    int state = (int) msg.obj;
                    CameraSession cameraSession = helper.session;
                    // Released since the message was sent: no session to change.
                    if (cameraSession == null) break;
                    // The state is stored on the session before the new capture session is
                    // requested.
                    cameraSession.state = state;
                    try {
                        CameraDevice device = cameraSession.cameraDevice;
                        List<Surface> surfaces;
                        // STATE_PREVIEW selects preview surfaces; any other value selects capture
                        // surfaces.
                        if ( CameraSession.STATE_PREVIEW == state ) {
                            cameraSession.cameraDevice.getId();
                            surfaces = cameraSession.createPreviewSurfaces(cameraSession.outputSurface);
                        } else {
                            cameraSession.cameraDevice.getId();
                            surfaces = cameraSession.createCaptureSurfaces(cameraSession.outputSurface);
                        }
                        device.createCaptureSession(surfaces, cameraSession.sessionCallback, cameraSession.backgroundHandler);
                    } catch (CameraAccessException|IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
                case SWITCH_CAMERA:
                    // The requested id is stored as facing and also used directly as the camera
                    // id. Close is submitted before open.
                    int face = helper.facing = (int) msg.obj;
                    helper.closeCamera();
                    helper.openCamera(face);
                    break;
            }
        }
    }
}
