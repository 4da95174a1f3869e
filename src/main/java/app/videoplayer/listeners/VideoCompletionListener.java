/*
 * Hands media player completion events to the trimmer's static completion handler, passing the
 * trimmer given at construction rather than the player.
 */
package app.videoplayer.listeners;

import android.media.MediaPlayer;

import com.lantevan.videoplayer.VideoTrimmerView;

public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    public final VideoTrimmerView trimmer;

    public VideoCompletionListener(VideoTrimmerView trimmer) {
        this.trimmer = trimmer;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        VideoTrimmerView.onVideoCompleted(trimmer);
    }
}
