/*
 * Makes the activity's record button blink by flipping its alpha on each Chronometer tick.
 */
package app.listener.view;

import android.widget.Chronometer;

import com.lantevan.paipai.act.WddCameraRecvActivity;

public class BlinkTickListener implements Chronometer.OnChronometerTickListener {
    public final WddCameraRecvActivity activity;
    @Override
    public void onChronometerTick(Chronometer chronometer) {
        // Alpha 0 becomes 1, and any other value, such as 0.5, becomes 0.
        activity.recordButton.setAlpha(activity.recordButton.getAlpha() == 0 ? 1 : 0);
    }

    public BlinkTickListener(WddCameraRecvActivity wddCameraRecvActivity) {
        this.activity = wddCameraRecvActivity;
    }
}
