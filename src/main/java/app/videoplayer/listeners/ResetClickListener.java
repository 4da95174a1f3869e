/*
 * Leaves the video trimmer for the photo view by pausing playback, hiding the activity's video
 * layout and showing its photo layout. When that activity still holds a trimmer view, it also
 * cancels background work and removes queued main-thread callbacks under the empty key.
 */
package app.videoplayer.listeners;

import android.view.View;

import com.lantevan.paipai.act.PhotoesViewActivity;
import com.lantevan.videoplayer.VideoTrimmerView;

public class ResetClickListener implements View.OnClickListener {

    public final VideoTrimmerView trimmer;

    public ResetClickListener(VideoTrimmerView trimmer) {
        this.trimmer = trimmer;
    }

    @Override
    public void onClick(View v) {
        // The trimmer's listener must be a PhotoesViewActivity, or the casts below throw.
        if (trimmer.mediaPlayer.isPlaying()) {
            trimmer.mediaPlayer.pause();
        }
        ((PhotoesViewActivity) trimmer.listener).videoPlayerLayout.setVisibility(View.GONE);
        ((PhotoesViewActivity) trimmer.listener).photoViewLayout.setVisibility(View.VISIBLE);
        if (((PhotoesViewActivity) trimmer.listener).trimmerView != null) {
            // Cancel pending background work and queued main-thread callbacks
            BackgroundTasks.cancel("", true);
            MainThreadTasks.Token token;
            // The token map is shared with the code that posts tasks, so removal happens under its
            // lock.
            synchronized (MainThreadTasks.tokens) {
                token = MainThreadTasks.tokens.remove("");
            }
            if (token != null) {
                MainThreadTasks.handler.removeCallbacksAndMessages(token);
            }
        }

    }
}
