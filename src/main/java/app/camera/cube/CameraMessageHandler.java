package app.camera.cube;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Handler that holds the camera view only through a weak reference, so queued messages do not keep
 * it alive.
 */
public class CameraMessageHandler extends Handler {

    public final WeakReference<CubeCameraView> activityRef;

    /**
     * Drained under the handler's own lock at the start of every message, in insertion order, on
     * the handler's looper thread.
     */
    public ArrayList<Runnable> pendingTasks = new ArrayList<>();

    public CameraMessageHandler(Looper looper, CubeCameraView activity) {
        super(looper);
        this.activityRef = new WeakReference<CubeCameraView>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        CubeCameraView activity =  activityRef.get();
        // Once the view has been collected, the message is dropped and pending tasks are not run.
        if( activity == null) return;

        synchronized (this) {
            while (!pendingTasks.isEmpty()) {
                Runnable task = pendingTasks.remove(0);
                if (task!=null) {
                    task.run();
                }
            }
        }

        activity =  activityRef.get();
        // The pending tasks may have let the view be collected; the message is then dropped too.
        if (activity == null) return;
        switch (msg.what) {
            // Message 8 carries a Bitmap in obj, and message 18 passes null; all other codes are
            // ignored.
            case 8:
                Bitmap map = (Bitmap) msg.obj;
                activity.handleCaptureResult(msg.what,map);
                break;
            case 18:
                activity.handleCaptureResult(msg.what,null);
                break;
            default:
                break;
        }
    }

}
