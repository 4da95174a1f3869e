/*
 * A long press sends a transfer-control code to videoRtc for the pressed item, rewrites its
 * sortKey, and updates the visible cell's pause button through the FileItemHolder held as the
 * row's tag; the item's sortKey chooses the branch.
 */
package app.listener.view;

import android.view.View;
import android.widget.AdapterView;

import com.lantevan.paipai.R;
import com.lantevan.paipai.act.WddFilesTransActivity;

import app.util.AppUtils;
import app.gallery.adapter.FileTransAdapter;

public class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final WddFilesTransActivity activity;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // In adapter mode 5 the press is consumed without any action.
        if (5 == activity.adapterMode) return true;

        int first = activity.fileGrid.getFirstVisiblePosition();
        int last = activity.fileGrid.getLastVisiblePosition();
        // getChildAt counts from the first visible row, so only on-screen items are handled: with
        // first at 12, position 15 reads child 3.
        if (position >= first && position <= last &&
                activity.fileGrid.getChildAt(position - first).getTag() instanceof FileTransAdapter.FileItemHolder) {
            FileTransAdapter.FileItemHolder holder = (FileTransAdapter.FileItemHolder)activity
                    .fileGrid.getChildAt(position - first).getTag();

            int state = activity.fileList.get(position).sortKey;
            // The number shown is 1-based, so position 4 prints 5.
            if (10 == state) {
                AppUtils.showToast(activity, String.format(activity
                        .getString(R.string.file_recv_done_for), position + 1));
            } else if (0 == state) {
                activity.videoRtc.actorFileTransControl(0, position, 40);
                activity.fileList.get(position).sortKey = 5;
                holder.setPauseVisible(true);
            } else {
                // sortKey 5 sends 50, becomes 6 and hides the pause button; any other value sends
                // 40, becomes 5 and shows the button with file_pause text.
                boolean isStart = 5 == state;
                activity.videoRtc.actorFileTransControl(0, position, isStart ? 50 : 40);
                activity.fileList.get(position).sortKey = isStart ? 6 : 5;
                holder.pauseButton.setText(activity.getString(isStart ? R.string.file_trans : R.string.file_pause));
                holder.setPauseVisible(!isStart);
            }
        }
        // Returning true consumes the press, so onItemClick does not also fire.
        return true;
    }

    public FileItemLongClickListener(WddFilesTransActivity wddFilesTransActivity) {
        this.activity = wddFilesTransActivity;
    }
}
