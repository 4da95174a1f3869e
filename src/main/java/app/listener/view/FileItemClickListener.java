/*
 * Opens PhotoesViewActivity when a grid item is tapped, passing the activity's file list and the
 * tapped index.
 */
package app.listener.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lantevan.paipai.act.PhotoesViewActivity;
import com.lantevan.paipai.act.WddFilesTransActivity;

public class FileItemClickListener implements AdapterView.OnItemClickListener {
    public final WddFilesTransActivity activity;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent().setClass(activity, PhotoesViewActivity.class);
        // Adapter mode 5 sends view 2, and any other mode sends 3.
        intent.putExtra("view", (5 == activity.adapterMode ? 2 : 3));
        intent.putExtra("position", position);
        intent.putExtra("refresh", 361);
        // The whole list is sent rather than one item, so position is an index into vfiles.
        intent.putParcelableArrayListExtra("vfiles", activity.fileList);
        activity.startActivity(intent);
    }

    public FileItemClickListener(WddFilesTransActivity wddFilesTransActivity) {
        this.activity = wddFilesTransActivity;
    }
}
