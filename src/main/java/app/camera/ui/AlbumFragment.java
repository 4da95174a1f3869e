/*
 * Shows media items read by MediaReader as a three-column grid split into per-day sections, with
 * delete and send actions for a selection. onCreateView wires the views and starts LoadAlbumsTask.
 * Its background step runs loadAlbums, which fills the shared fields files, sections and
 * fileCount, and its main-thread step builds the adapter over sections. Thumbnail events, received
 * from onCreate until onDestroy, either rerun loadAlbums or only redraw and drop the selection.
 * The delete path posts such an event itself, so the grid reloads after its own deletions.
 */
package app.camera.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantevan.modtrunk.medialib.NativeVideoRtc;
import com.lantevan.paipai.GApplication;
import com.lantevan.paipai.R;
import com.lantevan.paipai.act.PermissionActivity;
import com.lantevan.paipai.act.TabMainActivity;
import com.lantevan.paipai.act.WddFilesTransActivity;

import app.camera.grid.GridSpanSizeLookup;
import app.camera.grid.SpanMarker;
import app.camera.model.Thumbnail;
import app.crash.Logger;
import app.dialog.DialogUtil;
import app.gallery.adapter.AlbumAdapter;
import app.media.scan.AlbumGroup;
import app.media.scan.MediaAlbum;
import app.media.scan.MediaItem;
import app.media.scan.MediaReader;
import app.util.TextBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
public class AlbumFragment extends Fragment implements SpanMarker, View.OnClickListener {
    public RecyclerView recyclerView;
    public AlbumAdapter adapter;

    public ProgressBar progressBar;
    public TextView countView;
    public TextView deleteButton;
    public ImageView sendButton;

    public TabMainActivity.BodyListener bodyListener;

    /**
     * Chooses the source in loadAlbums. With 2 the first album group is taken; with 1 only items
     * of the reader's first album whose path holds a fixed marker are kept; any other value leaves
     * files unset, so nothing loads.
     */
    public int mode = 2;
    public String tag = "AlbumFragment";
    /**
     * Item total from the last loadAlbums call, written on whichever thread ran it and shown in
     * countView afterwards.
     */
    public int fileCount = 0;

    /**
     * One MediaAlbum per run of same-day items, in files order; loadAlbums clears and refills this
     * one list object instead of replacing it.
     */
    public List<MediaAlbum> sections = new ArrayList<>();

    /**
     * Items picked for delete or send; every loadAlbums call and every delete empties it.
     */
    public ArrayList<MediaItem> selectedFiles = new ArrayList<>();
    /**
     * Flat list from the last source read; it stays null until a source returns a list.
     */
    public ArrayList<MediaItem> files = null;
    /**
     * Shared instance whose isCommStarted decides which send path runs.
     */
    public NativeVideoRtc videoRtc = NativeVideoRtc.getInstance();

    /**
     * Runs loadAlbums off the main thread, then shows the result. onPostExecute ignores its
     * argument and reads the fields that loadAlbums set.
     */
    public class LoadAlbumsTask extends AsyncTask<String, Integer, List<MediaItem>> {
        @Override
        public void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
            Logger.info(tag, "onPreExecute....");
        }

        /**
         * The context is not kept; the task reaches the fragment through its outer instance.
         */
        public LoadAlbumsTask(Context context) {
        }

        @Override
        public List<MediaItem> doInBackground(String... paths) {
            // loadAlbums fills sections and files as a side effect; its return value becomes the
            // shown count.
            fileCount = loadAlbums();
            return files;
        }

        @Override
        public void onPostExecute(List<MediaItem> items) {
            // The screen was left before the load ended: there is nothing to show it on.
            if (!isAdded())
                return;
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // The label shows only the total, because loadAlbums has just cleared the selection.
            countView.setText(getString(R.string.files_number)+ fileCount);
            adapter = new AlbumAdapter(getContext(), sections);
            // The fragment, which implements SpanMarker, is handed to the adapter as its callback.
            adapter.callback = AlbumFragment.this;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
            // GridSpanSizeLookup gets the adapter and the manager to decide how many of the three
            // columns each position takes.
            gridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(adapter, gridLayoutManager));
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    public AlbumFragment(int mode){
        this.mode = mode;
    }

    public AlbumFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        recyclerView = view.findViewById(R.id.main_rv);
        recyclerView.setHasFixedSize(true);

        countView = view.findViewById(R.id.tv_nav_show);

        deleteButton = view.findViewById(R.id.nav_delete);
        deleteButton.setOnClickListener(this);
        // Both action buttons start hidden; this class shows them only while selectedFiles is
        // non-empty.
        deleteButton.setVisibility(View.GONE);

        sendButton = view.findViewById(R.id.send_iv);
        sendButton.setOnClickListener(this);
        sendButton.setVisibility(View.GONE);

        progressBar = view.findViewById(R.id.pb);

        // Each view creation starts a fresh load on the app's executor rather than AsyncTask's
        // default one, so a recreated view reloads from scratch.
        new LoadAlbumsTask(getContext()).executeOnExecutor(GApplication.executor);

        return view;
    }


    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.nav_delete:{
                // Delete asks for confirmation first, and only the OK handler acts.
                DialogUtil.showTwoChoiceDialog(getContext(),
                        getString(R.string.file_ask_delete),
                        ContextCompat.getColor(getContext(), R.color.dialog_font),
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
                                // With an empty selection OK does nothing, and no reload is
                                // posted.
                                if (selectedFiles.size() > 0) {
                                    for (MediaItem item : selectedFiles) {
                                        MediaReader.deleteMediaFile(getContext(), item.path);
                                    }
                                    selectedFiles.clear();
                                    // The selection is empty at this point, so both buttons hide.
                                    sendButton.setVisibility(selectedFiles.size() > 0 ? View.VISIBLE : View.GONE);
                                    deleteButton.setVisibility(selectedFiles.size() > 0 ? View.VISIBLE : View.GONE);
                                    Thumbnail vThumb = new Thumbnail();
                                    vThumb.id = 321;
                                    // Id 321 reaches this fragment's own subscriber, which reruns
                                    // loadAlbums so the deleted items leave the grid.
                                    EventBus.getDefault().post(vThumb);
                                }
                            }
                        }
                );
            }
            break;
            case R.id.send_iv:{
                // Sending needs an active session. Without one, the user is asked to connect and
                // OK switches to tab 1.
                if (videoRtc.isCommStarted()) {
                    if(selectedFiles.size() > 0) {
                        // A send takes at most 6 files: 1 to 6 asks to confirm, 7 or more shows a
                        // one-button notice stating the limit, and 0 does nothing.
                        if (selectedFiles.size() <= 6) {
                            DialogUtil.showTwoChoiceDialog(getContext(),
                                    getString(R.string.file_ask_send),
                                    ContextCompat.getColor(getContext(), R.color.dialog_font),
                                    getString(R.string.cancel),
                                    getString(R.string.ok),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent().setClass(getContext(), WddFilesTransActivity.class);
                                            intent.putExtra("send", 110);
                                            // The whole selection goes to the transfer screen as a
                                            // parcelable list under sfiles, with send set to 110.
                                            intent.putParcelableArrayListExtra("sfiles", selectedFiles);
                                            startActivity(intent);
                                        }
                                    }
                            );
                        }
                        else {
                            Dialog dialog = DialogUtil.showOneButtonDialog(getContext(), null,
                                    getResources().getColor(R.color.white),
                                    String.format(getString(R.string.file_send_max_number), 6),
                                    getResources().getColor(R.color.dialog_font),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }
                            );
                            // Back can also dismiss the notice.
                            dialog.setCancelable(true);
                        }
                    }
                }
                else {
                    DialogUtil.showTwoChoiceDialog(getContext(),
                            getString(R.string.ask_to_connect_device),
                            ContextCompat.getColor(getContext(), R.color.dialog_font),
                            getString(R.string.cancel),
                            getString(R.string.ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (bodyListener != null) {
                                        // A null listener only logs, and the tab stays unchanged.
                                        bodyListener.onTabSwitched(1);
                                    } else
                                        Logger.debug(tag, "mCallback is null.");
                                }
                            }
                    );
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy(){
        Logger.warn(tag, "onDestroy");
        super.onDestroy();
        // This pairs with the register call in onCreate, so events stop once the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // A restore makes the page with the no-argument constructor: its mode comes back here.
        if (savedInstanceState != null)
            mode = savedInstanceState.getInt("mode", mode);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", mode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileChangeEvent(Thumbnail event){
        // The subscriber already runs on the main thread, so runOnUiThread runs the block at once.
        // getActivity must be non-null when an event arrives.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event.id) {
                    // 302, 303 and 321 rebuild everything. loadAlbums also clears the selection
                    // and refills the same sections list the adapter already holds; before the
                    // first load ends there is no adapter yet, and that load's adapter takes them.
                    case 302:
                    case 303:
                    case 321:{
                        // This reload scans on the main thread, unlike the task's.
                        fileCount = loadAlbums();
                        if (adapter != null) {
                            adapter.groups = sections;
                            adapter.notifyDataSetChanged();
                        }
                        countView.setText(getString(R.string.files_number)+fileCount);
                    }
                    break;
                    // 320 only redraws and drops the selection; files, sections and fileCount stay
                    // as they are.
                    case 320:{
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        selectedFiles.clear();
                        // The selection was just cleared, so the suffix is empty and the label
                        // shows the plain total.
                        countView.setText(getString(R.string.files_number) + fileCount + (selectedFiles.size() > 0 ? TextBuilder.newBuilder(" / ").append(selectedFiles.size()).toString() : ""));
                        sendButton.setVisibility(selectedFiles.size() > 0 ? View.VISIBLE : View.GONE);
                        deleteButton.setVisibility(selectedFiles.size() > 0 ? View.VISIBLE : View.GONE);
                    }
                    break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Reads the source chosen by mode into files, groups it by day into sections and returns the
     * item count. It returns 0 when storage permission is missing, the source gives no groups, or
     * files is null. Both lists are cleared first, so even an early return leaves sections and
     * selectedFiles empty.
     */
    public int loadAlbums(){
        sections.clear();
        selectedFiles.clear();

        if(!PermissionActivity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            return 0;
        if(mode == 2) {
            ArrayList<AlbumGroup> albumFolders = MediaReader.getInstance().loadAlbums(getActivity());
            if (albumFolders == null || albumFolders.size() <= 0)
                return 0;
            // Only the first group is used, and its items become the whole list.
            if (albumFolders.get(0) != null) {
                files = albumFolders.get(0).items;
            }
        }else if(mode == 1){ // 获取APP拍摄的视频、图片
            MediaReader reader = MediaReader.getInstance();
            FragmentActivity activity = getActivity();
            // The reader's albums are scanned only when its list is empty, so a filled list is
            // reused without rescanning.
            if (reader.albums.size() <= 0)
                reader.loadAlbums(activity);
            ArrayList<MediaItem> cameraFiles;
            if (reader.albums.size() == 0) {
                cameraFiles = null;
            } else {
                cameraFiles = new ArrayList<>();
                ArrayList<MediaItem> allItems = reader.albums.get(0).items;
                if (allItems != null && allItems.size() > 0) {
                    for (MediaItem item : allItems) {
                        // If the first album is empty or null, cameraFiles is an empty non-null
                        // list, so the method reaches the end and returns 0 there.
                        if (item.path.contains("PPCamera"))
                            cameraFiles.add(item);
                    }
                }
            }
            files = cameraFiles;
        }

        if(files == null)
            return 0;

        Logger.error(tag, TextBuilder.newBuilder("z123 albumFolders file size:").append(files.size()).toString());
        // lastDate starts empty, which no formatted day equals, so the first item always opens a
        // section and album is set before the else branch needs it.
        String lastDate = "";
        int index = 0;

        MediaAlbum album = null;
        // Grouping follows files order and compares each item only with the one before it. Days A,
        // A, B, A give three sections holding 2, 1 and 1 items.
        for(MediaItem info : files){
            long dateMills = info.dateTaken;
            // The day key uses the default time zone, so an item near midnight lands on its local
            // day.
            String imgDate = (new SimpleDateFormat("yyyy-MM-dd")).format(dateMills);
            if(!imgDate.equals(lastDate)){
                album = new MediaAlbum();
                album.name = imgDate;

                MediaAlbum.AlbumItem item = new MediaAlbum.AlbumItem();
                item.path = info.path;
                item.dateTaken = info.duration;
                item.type = info.mediaType;
                // size takes a running index across all sections, starting at 0, so the third item
                // overall gets 2 whatever its section.
                item.size = index++;
                album.items.add(item);
                album.countType(info.mediaType);

                sections.add(album);
                lastDate = imgDate;
            }
            else {
                MediaAlbum.AlbumItem item = new MediaAlbum.AlbumItem();
                item.path = info.path;
                item.dateTaken = info.duration;
                item.type = info.mediaType;
                item.size = index++;
                album.items.add(item);
                album.countType(info.mediaType);
            }
        }
        // Each item is added exactly once, so this equals the sum of all section sizes.
        return files.size();
    }
}
