/*
 * Cancels one item's transfer by sending control code 60 to videoRtc for the stored position, then
 * telling the activity through onFetchCancelled.
 */
package app.listener.view;

import android.view.View;

import com.lantevan.paipai.act.WddFilesTransActivity;

public class FileTransClickListener implements View.OnClickListener {
    public final WddFilesTransActivity activity;
    /**
     * Set once at construction and never updated.
     */
    public final int position;

    @Override
    public void onClick(View v) {
        activity.videoRtc.actorFileTransControl(0, position, 60);
        activity.onFetchCancelled(position);
    }

    public FileTransClickListener(WddFilesTransActivity wddFilesTransActivity, int position) {
        this.activity = wddFilesTransActivity;
        this.position =position;
    }
}
