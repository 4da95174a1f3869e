/*
 * Forwards every click on its view to the trimmer's static control handler, passing the trimmer
 * given at construction.
 */
package app.videoplayer.listeners;

import android.view.View;

import com.lantevan.videoplayer.VideoTrimmerView;

public class ControlClickListener implements View.OnClickListener {

    public final VideoTrimmerView trimmer;

    public ControlClickListener(VideoTrimmerView trimmer) {
        this.trimmer = trimmer;
    }

    @Override
    public void onClick(View v) {
        VideoTrimmerView.onControlClicked(trimmer);
    }
}
