/*
 * Slides the trimmer's timeline view by applying each animated integer value as its left margin,
 * logging the trimmer's current time on every frame.
 */
package app.videoplayer.listeners;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

import app.crash.Logger;

import com.lantevan.videoplayer.VideoTrimmerView;

public class MarginAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final VideoTrimmerView trimmer;
    public final FrameLayout.LayoutParams params;

    public MarginAnimatorListener(VideoTrimmerView trimmer, FrameLayout.LayoutParams params) {
        this.trimmer = trimmer;
        this.params = params;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast requires the animator to produce Integer values, such as one built with ofInt.
        final int value = (int) animation.getAnimatedValue();
        params.leftMargin = value;
        // Setting the params again makes the view lay out with the new margin.
        trimmer.timeline.setLayoutParams(params);
        Logger.debug(VideoTrimmerView.TAG, "onAnimationUpdate:" + trimmer.currentTime);
    }
}
