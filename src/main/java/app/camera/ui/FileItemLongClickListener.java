/*
 * Toggles the selection of a FileInfoFragment grid item on long press, using the row's tick
 * visibility as its selected state. Selecting stores the row position on the item so updateItem
 * can later clear its tick. The count label then shows total and selected, as 20 / 3, and the
 * delete button shows only while something is selected. Returning true consumes the press, so no
 * tap follows.
 */
package app.camera.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lantevan.paipai.R;

import app.gallery.adapter.FileTransAdapter;
import app.media.scan.MediaItem;

public class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final FileInfoFragment fragment;

    public FileItemLongClickListener(FileInfoFragment f){
        fragment = f;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        FileTransAdapter.FileItemHolder itemHolder = (FileTransAdapter.FileItemHolder)view.getTag();
        if(itemHolder.tickView.getVisibility() == View.VISIBLE){
            fragment.selectedFiles.remove(fragment.files.get(position));
            itemHolder.tickView.setVisibility(View.GONE);
        }
        else {
            MediaItem mediaItem = fragment.files.get(position);
            mediaItem.position = position;
            fragment.selectedFiles.add(mediaItem);
            itemHolder.tickView.setVisibility(View.VISIBLE);
        }
        if(fragment.selectedFiles.size() > 0) {
            fragment.countView.setText(fragment.getString(R.string.files_number) + fragment.files.size() + " / " + fragment.selectedFiles.size() );
        }
        else
            fragment.countView.setText(fragment.getString(R.string.files_number) + fragment.files.size());
        fragment.deleteButton.setVisibility(fragment.selectedFiles.size()>0? View.VISIBLE:View.GONE);

        return true;
    }
}
