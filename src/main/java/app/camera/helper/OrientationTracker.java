/*
 * Tracks device rotation from the orientation sensor, keeping the latest reading rounded to 0, 90,
 * 180 or 270 in degrees. The constructor starts the listener only when the device can report
 * orientation, and each callback overwrites degrees.
 */
package app.camera.helper;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.OrientationEventListener;
import app.sensor.orientation.JobExecutor;
import app.crash.Logger;
import app.media.scan.ContextHandler;

public class OrientationTracker {
    public ContextHandler dispatcher;
    public Context context;
    public Handler handler;
    public JobExecutor jobExecutor;
    public SensorListener listener;
    /**
     * Stays 0 until the first callback arrives.
     */
    public int degrees = 0;

    public OrientationTracker(Context ctx, Handler handler) {
        this.context = ctx;
        this.handler = handler;
        this.dispatcher = new ContextHandler(this.context, this.handler);
        this.jobExecutor = new JobExecutor();

        this.listener = new SensorListener(this.context, SensorManager.SENSOR_DELAY_UI);
        if (this.listener.canDetectOrientation()) {
            this.listener.enable();
        } else {
            this.listener.disable();
        }
    }

    /**
     * Non-static, so callbacks write directly into the enclosing tracker's degrees.
     */
    public class SensorListener extends OrientationEventListener {

        public SensorListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Snap to the nearest multiple of 90 degrees
            int snapped = (orientation + 45) / 90 * 90;
            // Modulo folds readings of 315 and above back to 0: 350 gives 395 / 90 = 4, times 90
            // is 360, which becomes 0.
            degrees = snapped % 360;
            Logger.debug("CameraToolKit", "mSensorOritatio*:" + degrees);
        }
    }
}
