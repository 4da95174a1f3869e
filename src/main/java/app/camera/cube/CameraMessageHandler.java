/*
 * Runs queued tasks and capture results on the given looper for a view it holds only weakly. Each
 * message first drains pendingTasks in insertion order while holding the handler's own lock, then
 * passes message 8 with its Bitmap, or message 18 with null, to handleCaptureResult; any other
 * code only triggers the drain.
 */
package app.camera.cube;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CameraMessageHandler extends Handler {

    /**
     * A weak reference, so queued messages don't keep the view alive; a collected view drops the
     * message and the pending tasks.
     */
    public final WeakReference<CubeCameraView> viewRef;

    public ArrayList<Runnable> pendingTasks = new ArrayList<>();

    public CameraMessageHandler(Looper looper, CubeCameraView cameraView) {
        super(looper);
        this.viewRef = new WeakReference<CubeCameraView>(cameraView);
    }

    @Override
    public void handleMessage(Message msg) {
        CubeCameraView cameraView =  viewRef.get();
        if( cameraView == null) return;

        synchronized (this) {
            // Tasks added while the loop runs are also run before it ends; null entries are
            // skipped.
            while (!pendingTasks.isEmpty()) {
                Runnable task = pendingTasks.remove(0);
                if (task!=null) {
                    task.run();
                }
            }
        }

        cameraView =  viewRef.get();
        // The pending tasks may have let the view be collected; the message is then dropped too.
        if (cameraView == null) return;
        switch (msg.what) {
            case 8:
                Bitmap bitmap = (Bitmap) msg.obj;
                cameraView.handleCaptureResult(msg.what,bitmap);
                break;
            case 18:
                cameraView.handleCaptureResult(msg.what,null);
                break;
            default:
                break;
        }
    }

}
