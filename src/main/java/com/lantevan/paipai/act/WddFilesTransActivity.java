package com.lantevan.paipai.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.grid.SpanRule;
import app.camera.model.RecordInfo;
import app.camera.model.Thumbnail;
import app.crash.Logger;
import app.device.info.CountReport;
import app.gallery.adapter.FileTransAdapter;
import app.listener.view.FileItemClickListener;
import app.listener.view.FileItemLongClickListener;
import app.media.scan.FileUtils;
import app.media.scan.MediaItem;
import app.util.ActivityHelper;

import com.lantevan.modtrunk.medialib.NativeVideoRtc;
import com.lantevan.paipai.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Files passing between the two phones, one row each. "send" 110: the files in "sfiles" are
 * offered to the peer (file server on 19889, list sent as 1301). 210/211: the peer's list
 * ("sfiles") is fetched file by file into the history folder, each row showing its progress; a
 * long press pauses or resumes a transfer.
 */
public class WddFilesTransActivity extends Activity implements SpanRule, View.OnClickListener {
    public static final String TAG = "WddFilesTransActivity";
    public static final int FILE_PORT = 19889;
    /**
     * Fetch tags are this plus the row, so each progress event finds its row.
     */
    public static final int FETCH_TAG = 1000;

    public int sendMode;
    /**
     * FileTransAdapter's view type: 5 for files offered from here, 6 for files fetched from the
     * peer.
     */
    public int adapterMode = 6;
    public ArrayList<MediaItem> fileList;
    public GridView fileGrid;
    public FileTransAdapter adapter;
    public NativeVideoRtc videoRtc;
    public int fetchIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files_trans);
        ActivityHelper.setupStatusBar(this);
        ActivityHelper.setupToolbar(this, findViewById(R.id.toolbar));
        ((ImageView) findViewById(R.id.turn_back)).setOnClickListener(this);
        TextView title = findViewById(R.id.nav_title);
        title.setText(getString(R.string.files_trans_title));
        title.setVisibility(View.VISIBLE);

        videoRtc = NativeVideoRtc.getInstance();
        sendMode = getIntent().getIntExtra("send", 0);
        fileList = getIntent().getParcelableArrayListExtra("sfiles");
        if (fileList == null) {
            fileList = new ArrayList<>();
        }
        adapterMode = sendMode == 110 ? 5 : 6;
        fileGrid = findViewById(R.id.files_gv);
        adapter = new FileTransAdapter(this, fileList, adapterMode);
        adapter.callback = this;
        fileGrid.setAdapter(adapter);
        fileGrid.setOnItemClickListener(new FileItemClickListener(this));
        fileGrid.setOnItemLongClickListener(new FileItemLongClickListener(this));
        EventBus.getDefault().register(this);

        if (sendMode == 110) {
            offerFiles();
        } else {
            // once the rows are laid out, so that the fetch's first reports find them
            fileGrid.post(this::fetchNext);
        }
    }

    /**
     * Serves the files and tells the peer their paths and sizes (1301).
     */
    public void offerFiles() {
        int port = videoRtc.actorFileServerCreate("0.0.0.0", FILE_PORT);
        try {
            JSONObject list = new JSONObject();
            JSONArray files = new JSONArray();
            for (MediaItem item : fileList) {
                files.put(new JSONObject().put("path", item.path).put("size", item.fileSize));
            }
            list.put("port", FILE_PORT).put("total", fileList.size()).put("index", 0).put("farr", files);
            String json = CountReport.getInstance().buildJson(1301, list.toString());
            videoRtc.commSendString(json, json.length());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, "offer files:" + fileList.size() + " fileBindPort:" + port);
    }

    /**
     * Fetches the next file of the list into the history folder; rows already ended (done or
     * cancelled) are skipped.
     */
    public void fetchNext() {
        do {
            fetchIndex++;
        } while (fetchIndex < fileList.size() && fileList.get(fetchIndex).sortKey == 10);
        if (fetchIndex >= fileList.size()) {
            return;
        }
        MediaItem item = fileList.get(fetchIndex);
        String local = FileUtils.getHistoryDirPath() + "/" + FileUtils.getFileName(item.path);
        videoRtc.actorFileFetchAuto(videoRtc.getRemoteAddr(), FILE_PORT, 100, FETCH_TAG + fetchIndex, item.path, local);
        Logger.debug(TAG, "fetch " + item.path + " to " + local);
    }

    /**
     * The row's holder while the row is on screen, else null.
     */
    public FileTransAdapter.FileItemHolder holderAt(int position) {
        View row = fileGrid.getChildAt(position - fileGrid.getFirstVisiblePosition());
        if (row != null && row.getTag() instanceof FileTransAdapter.FileItemHolder) {
            return (FileTransAdapter.FileItemHolder) row.getTag();
        }
        return null;
    }

    /**
     * Progress of a fetch: 601 total size, 611 bytes so far, 621 done (sortKey 10), 680 missing.
     * When sending, only the file server's 51 (a file sent whole, named by its path) ends a row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileTransportEvent(RecordInfo info) {
        int position = info.x - FETCH_TAG;
        if (sendMode == 110) {
            position = -1;
            for (int i = 0; info.width == 51 && i < fileList.size(); i++) {
                position = fileList.get(i).path.equals(info.label) ? i : position;
            }
        } else if (position != fetchIndex) {
            // late reports of a cancelled fetch
            return;
        }
        if (position < 0 || position >= fileList.size()) {
            return;
        }
        FileTransAdapter.FileItemHolder holder = holderAt(position);
        switch (info.width) {
            case 601:
                fileList.get(position).fileSize = (long) info.ratio;
                if (holder != null) {
                    holder.progressBar.setMax((int) info.ratio);
                }
                break;
            case 611:
                if (holder != null) {
                    holder.progressBar.setProgress((int) info.ratio);
                    long size = Math.max(1, fileList.get(position).fileSize);
                    holder.percentView.setText((long) (info.ratio * 100 / size) + "%");
                }
                break;
            case 621:
                // the file is in the history folder: the files tab's history page reloads it
                Thumbnail reload = new Thumbnail();
                reload.id = 361;
                EventBus.getDefault().post(reload);
                fetchNext();
                // and the row ends done, as a served one does
            case 51:
                fileList.get(position).sortKey = 10;
                if (holder != null) {
                    holder.progressBar.setProgress(holder.progressBar.getMax());
                    holder.percentView.setText("100%");
                }
                break;
            case 680:
                fetchNext();
                break;
        }
    }

    /**
     * OK in the cancel dialog: the fetch reports no more, so its row ends here and, if it was the
     * running one, the next file starts.
     */
    public void onFetchCancelled(int position) {
        fileList.get(position).sortKey = 10;
        FileTransAdapter.FileItemHolder holder = holderAt(position);
        if (holder != null) {
            holder.percentView.setText(R.string.file_cancelled);
        }
        if (position == fetchIndex) {
            fetchNext();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.turn_back) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (sendMode == 110) {
            videoRtc.actorFileServerRelease();
        }
    }
}
