package app.media.scan;

import android.widget.Toast;

import com.lantevan.paipai.R;

import app.crash.Logger;

/**
 * Posted to the saver's handler when a capture has no file to go to or could not be saved.
 */
public class SaveFailureTask implements Runnable {
    public final ContextHandler owner;

    public SaveFailureTask(ContextHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Logger.error("MediaSaver", "capture not saved");
        Toast.makeText(owner.context, R.string.save_failed, Toast.LENGTH_SHORT).show();
    }
}
