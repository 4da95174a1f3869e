/*
 * Lists the files of the history folder in a grid, one column when viewType is 4, and deletes
 * items picked by long press. onCreateView wires the views and, when storage permission is
 * granted, starts LoadFilesTask. The task reads the folder into the shared files field off the
 * main thread, then shows the count and builds a FileTransAdapter over that list. Taps and long
 * presses go to FileItemClickListener and FileItemLongClickListener, which read files and
 * selectedFiles directly from this fragment. Thumbnail events received between onCreate and
 * onDestroy either rescan the folder or only redraw.
 */
package app.camera.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lantevan.modtrunk.medialib.NativeVideoRtc;
import com.lantevan.paipai.GApplication;
import com.lantevan.paipai.R;
import com.lantevan.paipai.act.PermissionActivity;

import app.camera.model.Thumbnail;
import app.crash.Logger;
import app.dialog.DialogUtil;
import app.gallery.adapter.FileTransAdapter;
import app.media.scan.FileUtils;
import app.media.scan.MediaItem;
import app.media.scan.MediaReader;
import app.util.TextBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
public class FileInfoFragment extends Fragment implements View.OnClickListener{
    public GridView gridView;
    public FileTransAdapter adapter;
    public ProgressBar progressBar;
    public TextView countView;
    public TextView deleteButton;
    public ImageView sendButton;

    /**
     * Passed to the task as its mode and to the adapter. Only 3 and 4 make the task read the
     * folder, and 4 also gives a single column.
     */
    public int viewType = 4;
    public String tag = "FileInfoFragment";

    /**
     * Both item listeners index this list by grid position, so it has to match what the adapter
     * shows.
     */
    public ArrayList<MediaItem> files;
    /**
     * Filled by the long-click listener; each entry carries its grid position for updateItem.
     */
    public ArrayList<MediaItem> selectedFiles = new ArrayList<>();

    public FileInfoFragment(int mode){
        NativeVideoRtc.getInstance();
        viewType = mode;
    }

    public FileInfoFragment(){
        NativeVideoRtc.getInstance();
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public class LoadFilesTask extends AsyncTask<String, Integer, List<MediaItem>> {
        public Context context;
        /**
         * Copy of viewType taken when the task is made.
         */
        public int mode;

        @Override
        public void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            Logger.info(tag, "onPreExecute....");
            super.onPreExecute();
        }

        public LoadFilesTask(Context context, int mode) {
            this.context = context;
            this.mode = mode;
        }

        @Override
        public List<MediaItem> doInBackground(String... paths) {
            // Other modes leave files untouched, so the task returns whatever the field already
            // held.
            if(mode == 3 || mode == 4)
                files = MediaReader.getInstance().listFolderFiles(FileUtils.getHistoryDirPath());
            TextBuilder.appendAndLog(TextBuilder.newBuilder("type:"), mode, tag);
            return files;
        }

        @Override
        public void onPostExecute(List<MediaItem> items) {
            // The screen was left before the load ended: there is nothing to show it on.
            if (!isAdded())
                return;
            if(progressBar != null && progressBar.isShown()){
                progressBar.setVisibility(View.GONE);
            }
            countView.setText(getString(R.string.files_number) + (files!=null?files.size():0));
            // A missing or empty list creates no adapter, so later code checks adapter for null.
            if(files != null && files.size() > 0) {
                adapter = new FileTransAdapter(context, files, viewType);
                gridView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onResume(){
        // Each return to the page redraws the grid from the current list; until a non-empty load
        // finishes there is no adapter.
        if(adapter != null)
            adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_fileinfo, container, false);
        gridView = view.findViewById(R.id.gv);
        progressBar = view.findViewById(R.id.pb);
        countView = view.findViewById(R.id.tv_nav_show);

        deleteButton = view.findViewById(R.id.nav_delete);
        deleteButton.setOnClickListener(this);
        deleteButton.setVisibility(View.GONE);

        sendButton = view.findViewById(R.id.send_iv);
        sendButton.setOnClickListener(this);
        sendButton.setVisibility(View.GONE);

        // Mode 4 shows one file per row.
        if(viewType == 4) {
            gridView.setNumColumns(1);
        }

        // Without write-storage permission no load starts, so files stays null and no adapter
        // exists.
        if(PermissionActivity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new LoadFilesTask(getContext(), viewType).executeOnExecutor(GApplication.executor);
        }

        // Both listeners keep this fragment and read its fields on every event.
        gridView.setOnItemClickListener(new FileItemClickListener(this));
        gridView.setOnItemLongClickListener(new FileItemLongClickListener(this));

        return view;
    }

    @Override
    public void onClick(View v){
        if(v.getId() == R.id.nav_delete) {
            DialogUtil.showTwoChoiceDialog(getContext(),
                    getString(R.string.file_ask_delete),
                    ContextCompat.getColor(getContext(), R.color.base_blue),
                    getString(R.string.cancel),
                    getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When nothing is selected, OK does nothing and no rescan is posted.
                            if (selectedFiles.size() > 0) {
                                for (MediaItem item : selectedFiles) {
                                    File file = new File(item.path);
                                    // The file is removed from disk only if it still exists, but
                                    // its list entry is removed either way.
                                    if (file.exists())
                                        file.delete();
                                    files.remove(item);
                                    // The position was stored by the long-click listener;
                                    // updateItem clears the tick only if that row is on screen.
                                    updateItem(item.position);
                                }
                                selectedFiles.clear();
                                sendButton.setVisibility(selectedFiles.size() > 0 ? View.VISIBLE : View.GONE);
                                deleteButton.setVisibility(selectedFiles.size() > 0 ? View.VISIBLE : View.GONE);
                                Thumbnail vThumb = new Thumbnail();
                                vThumb.id = 361;
                                // Id 361 reaches this fragment's own subscriber, which rescans the
                                // folder and rebinds the adapter.
                                EventBus.getDefault().post(vThumb);
                            }
                        }
                    }
            );
        }
    }

    // Hides the selection tick of the item at the given position if it is currently visible
    void updateItem(int position) {
        // Grid children exist only for visible rows and are indexed from the first visible one.
        // With rows 10 to 15 on screen, position 12 is child 2.
        int visibleFirstPosi = gridView.getFirstVisiblePosition();
        int visibleLastPosi = gridView.getLastVisiblePosition();
        if (position >= visibleFirstPosi && position <= visibleLastPosi){
            View view = gridView.getChildAt(position - visibleFirstPosi);
            // Only views tagged with a FileItemHolder have a tick to hide.
            if(view.getTag() instanceof FileTransAdapter.FileItemHolder){
                FileTransAdapter.FileItemHolder itemHolder = (FileTransAdapter.FileItemHolder)view.getTag();
                itemHolder.tickView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy(){
        Logger.warn(tag, "onDestroy");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileChangeEvent(Thumbnail event){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event.id) {
                    case 361:{
                        // The rescan puts a new list in files and hands it to the adapter, so the
                        // listeners, which read the field on each event, index the same list the
                        // grid shows.
                        files = MediaReader.getInstance().listFolderFiles(FileUtils.getHistoryDirPath());
                        // an empty first load left no adapter
                        if (adapter == null) {
                            adapter = new FileTransAdapter(getContext(), files, viewType);
                            gridView.setAdapter(adapter);
                        }
                        adapter.items = files;
                        adapter.notifyDataSetChanged();
                        countView.setText(getString(R.string.files_number)+files.size());
                    }
                    break;
                    case 360:{
                        // As after the load: an empty or missing list left no adapter.
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        countView.setText(getString(R.string.files_number)+(files!=null?files.size():0));
                    }
                    break;
                    default:
                        break;
                }
            }
        });
    }
}
