/*
 * Appends one extracted thumbnail to the trimmer's strip adapter and refreshes it, run as a posted
 * task so the adapter changes on the main thread.
 */
package app.videoplayer.listeners;

import android.graphics.Bitmap;

public class BitmapAddTask implements Runnable {

    public final ThumbnailCallback owner;

    public final Bitmap bitmap;

    public BitmapAddTask(ThumbnailCallback owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        owner.trimmer.adapter.items.add(bitmap);
        owner.trimmer.adapter.notifyDataSetChanged();
    }
}
