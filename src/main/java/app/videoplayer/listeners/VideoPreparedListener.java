/*
 * Once the player is prepared, sets scale-to-fit video scaling, then passes the trimmer and the
 * prepared player to the trimmer's static prepared handler.
 */
package app.videoplayer.listeners;

import android.media.MediaPlayer;

import com.lantevan.videoplayer.VideoTrimmerView;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    public final VideoTrimmerView trimmer;

    public VideoPreparedListener(VideoTrimmerView trimmer) {
        this.trimmer = trimmer;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        VideoTrimmerView.onVideoPrepared(trimmer, mp);

    }
}
