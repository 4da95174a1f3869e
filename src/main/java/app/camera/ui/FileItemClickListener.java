/*
 * Opens the viewer screen when a FileInfoFragment grid item is tapped. It passes the fragment's
 * whole files list and the tapped position, so viewing starts at that item. Taps on APK files do
 * nothing.
 */
package app.camera.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.media.scan.FileUtils;

import com.lantevan.paipai.act.PhotoesViewActivity;

public class FileItemClickListener implements AdapterView.OnItemClickListener{
    public final FileInfoFragment fragment;

    public FileItemClickListener(FileInfoFragment f){
        fragment = f;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(!FileUtils.isApk(fragment.files.get(position).path)) {
            Intent intent = new Intent().setClass(fragment.getContext(), PhotoesViewActivity.class);
            intent.putExtra("view", 2);
            intent.putExtra("position", position);
            intent.putExtra("refresh", 361);

            intent.putParcelableArrayListExtra("vfiles", fragment.files);
            fragment.startActivity(intent);
        }
    }
}
