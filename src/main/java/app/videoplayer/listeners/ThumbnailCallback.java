package app.videoplayer.listeners;

import android.graphics.Bitmap;

import com.lantevan.videoplayer.VideoTrimmerView;

/**
 * Holds the trimmer view that thumbnail results for it are delivered to.
 */
public class ThumbnailCallback implements Callback<Bitmap, Integer> {

    public final VideoTrimmerView trimmer;

    public ThumbnailCallback(VideoTrimmerView trimmer) {
        this.trimmer = trimmer;
    }

    /**
     * Runs on the extraction thread; the strip is changed on the main thread.
     */
    @Override
    public void onResult(Bitmap bitmap, Integer index) {
        MainThreadTasks.post("", new BitmapAddTask(this, bitmap));
    }
}
