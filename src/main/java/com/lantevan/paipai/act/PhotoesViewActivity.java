/*
 * Pages through a list of media files full screen, loading each into a zoomable image view with
 * Glide, and lets the user play a video, delete the file or see its details. onCreate fills the
 * static photoList either from the first album of MediaReader (view type 1) or from the intent's
 * parcelable list, then sets the pager adapter and jumps to the start page. Each page selection
 * runs showPhoto, which updates the title, the "n / total" counter, the video button and the
 * position field that the click handlers later read. Deleting posts a Thumbnail event carrying
 * refreshCode, and a Thumbnail event with id 321 moves the pager on by one page.
 */
package com.lantevan.paipai.act;

import app.util.TextBuilder;
import app.common.util.BitmapUtil;
import app.core.widget.ZoomImageView;
import app.camera.model.Thumbnail;
import app.crash.Logger;
import app.dialog.DetailItem;
import app.dialog.DialogUtil;
import app.media.scan.FileUtils;
import app.media.scan.MediaItem;
import app.media.scan.MediaReader;
import app.util.ActivityHelper;
import app.util.AppUtils;
import app.core.listener.OnTrimVideoListener;

import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lantevan.paipai.GApplication;
import com.lantevan.paipai.R;
import com.lantevan.videoplayer.VideoTrimmerView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoesViewActivity extends AppCompatActivity implements OnTrimVideoListener, View.OnClickListener {
    public ViewPager viewPager;
    public ImageView turnBackView;
    public ImageView videoShowView;
    public TextView navTitleText;
    public TextView navShowText;
    public TextView navDeleteText;
    public TextView navDetailText;
    public LinearLayout photoViewLayout;
    public LinearLayout videoPlayerLayout;
    /**
     * Static, so it is shared by every instance and read by the pager adapter through the outer
     * class; onCreate replaces it each time.
     */
    public static ArrayList<MediaItem> photoList;
    /**
     * When non-null, every page loads this URL instead of its list item's file.
     */
    public String overrideUrl = null;
    /**
     * Index of the page shown; it stays -1 in view type 1 until a page is selected, and showPhoto
     * keeps it in step with the pager.
     */
    public int position = -1;
    /**
     * Read from the "view" extra: 1 makes the album scan the source, 3 makes items without a
     * preview resolve to the history directory, and any value other than 1 takes the list from the
     * intent.
     */
    public int viewType = 1;
    /**
     * Id put on the Thumbnail event posted after a delete; 310 unless the intent's "refresh" extra
     * sets it.
     */
    public int refreshCode = 310;
    public VideoTrimmerView trimmerView;
    /**
     * Path passed in view type 1; the adapter uses it for the first page it builds and then clears
     * it.
     */
    public String bundlePath = null;
    /**
     * Path of the file on the current page, used by the title, delete and detail actions.
     */
    public String currentPath = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The weak reference lets BitmapUtil reach this activity without keeping it from being
        // collected.
        BitmapUtil.currentActivity = new WeakReference<>(this);
        setContentView(R.layout.activity_photoes_view);

        photoViewLayout = findViewById(R.id.ll_photo_view);
        videoPlayerLayout = findViewById(R.id.ll_video_player);
        // The player stays hidden until the video button is pressed.
        videoPlayerLayout.setVisibility(View.GONE);
        trimmerView = findViewById(R.id.trimmer_view);

        ActivityHelper.setupStatusBar(this);
        ActivityHelper.setupToolbar(this, findViewById(R.id.toolbar));

        turnBackView = findViewById(R.id.turn_back);
        turnBackView.setOnClickListener(this);
        videoShowView = findViewById(R.id.video_show_iv);
        videoShowView.setOnClickListener(this);
        viewPager = findViewById(R.id.view_pager);
        navShowText = findViewById(R.id.tv_nav_show);
        navDeleteText = findViewById(R.id.nav_delete);
        navDetailText = findViewById(R.id.nav_detail);
        navTitleText = findViewById(R.id.nav_title);
        navDetailText.setVisibility(View.VISIBLE);
        navDeleteText.setOnClickListener(this);
        navDetailText.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            viewType = extras.getInt("view");

            if (1 == this.viewType) {
                this.bundlePath = extras.getString("filepath");
                MediaReader mediaReader = MediaReader.getInstance();
                // Albums are scanned only when none are cached, so coming back to this screen
                // reuses the earlier scan.
                if (mediaReader.albums.size() <= 0) {
                    mediaReader.loadAlbums(this);
                }

                // Only the first folder's items are paged. The list is empty when the scan found no
                // folder.
                photoList = mediaReader.albums.size() == 0 ? new ArrayList<MediaItem>() : mediaReader.albums.get(0).items;
                if(this.bundlePath != null){
                    currentPath = this.bundlePath;
                    String fileName = currentPath.substring(currentPath.lastIndexOf("/") + 1);
                    navTitleText.setText(fileName);
                    navTitleText.setVisibility(View.VISIBLE);
                    // position is still -1 at this point, so the counter reads "0 / total" here.
                    navShowText.setText((position + 1) + " / " + photoList.size());
                    videoShowView.setVisibility(View.GONE);
                }
            }else{
                // In every type but 1, the list, start index and refresh id all come from the
                // intent.
                photoList = extras.getParcelableArrayList("vfiles");
                position = extras.getInt("position");
                refreshCode = extras.getInt("refresh");

                // Guards the index: with 5 items, a position of 5 or -1 leaves the title, counter
                // and video button untouched.
                if(position >= 0 && photoList.size() > position){
                    MediaItem fileItem = photoList.get(position);
                    currentPath = fileItem.path;
                    String fileName = currentPath.substring(currentPath.lastIndexOf("/") + 1);
                    navTitleText.setText(fileName);
                    navTitleText.setVisibility(View.VISIBLE);
                    navShowText.setText((position + 1) + " / " + photoList.size());

                    // Only MP4 files get the play button.
                    if(FileUtils.isMp4(currentPath)){
                        videoShowView.setVisibility(View.VISIBLE);
                    }else{
                        videoShowView.setVisibility(View.GONE);
                    }
                }
            }
        }

        viewPager.setAdapter(new PhotoPagerAdapter());
        // Every page change goes through showPhoto, so position, title and counter follow the
        // pager.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                PhotoesViewActivity.this.showPhoto(position);
                Logger.debug("PhotoesViewActivity", "onPageSelected position:" + position);
            }
        });

        // Without extras the pager stays on its default first page.
        if(extras !=  null) {
            if (1 == this.viewType){
                // View type 1 always starts at the first item of the album; the first page built
                // still shows the bundlePath image.
                viewPager.setCurrentItem(0);
            }else{
                viewPager.setCurrentItem(position);
            }
        }

        // Registered last, once the pager and list exist, since the handlers use them; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileChangeEvent(Thumbnail event) {
        // Only events with id 321 move the pager; any other id, such as a refresh id posted by
        // delete, is ignored here.
        if(event.id == 321) {
            // setCurrentItem's onPageSelected shows the next page; on the last page nothing moves.
            viewPager.setCurrentItem(position + 1, true);
        }
    }

    /**
     * Shows the file name after the last slash, the "pos+1 / size" counter and the play button for
     * the item at pos, then records pos; for pos 2 of 7 items with /sdcard/DCIM/b.mp4 it shows
     * "b.mp4", "3 / 7" and the play button. An index outside photoList throws.
     */
    public final void showPhoto(int pos){
        MediaItem photoItem = photoList.get(pos);
        currentPath = photoItem.path;
        String fileName = currentPath.substring(currentPath.lastIndexOf("/") + 1);
        navTitleText.setText(fileName);
        navTitleText.setVisibility(View.VISIBLE);
        navShowText.setText((pos + 1) + " / " + photoList.size());

        if(FileUtils.isMp4(currentPath)){
            videoShowView.setVisibility(View.VISIBLE);
        }else{
            videoShowView.setVisibility(View.GONE);
        }
        // Set last, so the click handlers read the index of the page now shown.
        position = pos;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Logger.warn("PhotoesViewActivity", "onDestroy");
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.turn_back:
                finish();
                break;
            case R.id.video_show_iv:
                // Switches to the player layout; nothing in this method restores the photo layout.
                photoViewLayout.setVisibility(View.GONE);
                videoPlayerLayout.setVisibility(View.VISIBLE);

                if(trimmerView != null) {
                    // This activity receives the trim callbacks from the trimmer view.
                    trimmerView.setOnTrimVideoListener(this);
                    // position is the page recorded by showPhoto or taken from the intent.
                    MediaItem photoItem = photoList.get(position);
                    // For a missing file the player layout still shows, with only a toast.
                    if(!FileUtils.isMissingFile(photoItem.path)) {
                        trimmerView.sourceUri = Uri.parse(photoItem.path);
                        trimmerView.videoView.setVideoURI(trimmerView.sourceUri);
                        trimmerView.videoView.requestFocus();
                    }else{
                        AppUtils.showToast(this, ""+getResources().getText(R.string.exception_file));
                    }
                }
                break;
            case R.id.nav_delete:
                if(currentPath == null)
                    return;

                String showInfo;
                // The dialog text says whether the file still exists, but OK runs the delete
                // either way.
                if(new File(currentPath).exists()){
                    showInfo = getString(R.string.file_ask_delete);
                }else{
                    showInfo = getString(R.string.file_no_exist);
                }

                DialogUtil.showTwoChoiceDialog(this, showInfo, ContextCompat.getColor(this,
                        R.color.base_blue),
                        getString(R.string.cancel), getString(R.string.ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Reads currentPath when OK is pressed, then posts the event with
                                // refreshCode so subscribers can reload; photoList and the pager
                                // are not changed here.
                                MediaReader.deleteMediaFile(PhotoesViewActivity.this, currentPath);
                                Thumbnail event = new Thumbnail();
                                event.id = refreshCode;
                                EventBus.getDefault().post(event);
                            }
                        });
                break;
            case R.id.nav_detail:
                String filePath = currentPath;
                // In view type 3 an item without a preview is looked up by its file name in the
                // history directory, the same path the adapter loads.
                if(3 == viewType){
                    MediaItem mediaFile = photoList.get(position);
                    String srcFilePath = mediaFile.path;
                    if(mediaFile.previewPath == null){
                        String fileName = srcFilePath.substring(srcFilePath.lastIndexOf("/") + 1);
                        filePath = FileUtils.getHistoryDirPath() + "/" + fileName;
                    }
                }
                if(filePath == null)
                    return;

                File file = new File(filePath);
                // For a missing file the dialog lists only the path and a not-found note, titled
                // by type; a file that is neither JPEG nor MP4 shows no dialog.
                if(!file.exists()){
                    ArrayList<DetailItem> detailItems = new ArrayList<>();
                    String detailPathItem = getString(R.string.file_path);
                    detailItems.add(new DetailItem(detailPathItem, filePath));
                    String detailInfoItem = getString(R.string.file_info);
                    String detailInfo = getString(R.string.file_no_exist);
                    detailItems.add(new DetailItem(detailInfoItem, detailInfo));

                    if(FileUtils.isJpeg(filePath)){
                        String titleInfo = getString(R.string.camera_take_photo);
                        DialogUtil.showWorkNoticeDialog(this,
                                titleInfo,
                                detailItems);
                    }

                    if(FileUtils.isMp4(filePath)){
                        String titleInfo = getString(R.string.camera_video);
                        DialogUtil.showWorkNoticeDialog(this,
                                titleInfo,
                                detailItems);
                    }

                    return;
                }

                // If the file cannot be opened, no dialog is shown.
                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(filePath);
                } catch (IOException e) {
                    // The file can't be opened, so there are no details to show.
                    e.printStackTrace();
                    return;
                }
                // Each tag may be null when the file lacks it; the optional rows below are added
                // only for non-empty values.
                String strModel = exif.getAttribute(ExifInterface.TAG_MODEL);
                String strFlash = exif.getAttribute(ExifInterface.TAG_FLASH);
                String strImageWidth = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                String strImageLength = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                String strTime = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
                String strfnumber = exif.getAttribute(ExifInterface.TAG_F_NUMBER);
                String strisospeedratings = exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);

                ArrayList<DetailItem> detailItems = new ArrayList<>();
                String displayPath = filePath;
                // "/storage/emulated/0" is 19 characters, so /storage/emulated/0/DCIM/a.jpg shows
                // as the internal-storage label followed by /DCIM/a.jpg.
                if(filePath.contains("/storage/emulated/0")) {
                    displayPath = getString(R.string.internal_storage) + filePath.substring(19, filePath.length());
                }
                String detailPathItem = getString(R.string.file_path);
                detailItems.add(new DetailItem(detailPathItem, displayPath));
                String detailCreateTime = getString(R.string.created_time);
                // The file's last-modified time is shown as its creation time.
                String createTime = FileUtils.formatTime(file.lastModified());
                detailItems.add(new DetailItem(detailCreateTime, createTime));

                if(FileUtils.isJpeg(filePath)){
                    String detailPhotoSize = getString(R.string.file_size);
                    // Joins the formatted file size with the EXIF width and height, for example
                    // "<size> | 4000x3000".
                    String photoSizeInfo = FileUtils.formatFileSize(file.length()) + " | "
                            + strImageWidth + "x" + strImageLength;
                    detailItems.add(new DetailItem(detailPhotoSize, photoSizeInfo));

                    if(strModel != null && !strModel.equals("")) {
                        String detailModel = getString(R.string.model);
                        detailItems.add(new DetailItem(detailModel, strModel));
                    }
                    if(strfnumber != null && !strfnumber.equals("")) {
                        String detailfnumber = getString(R.string.aperture);
                        detailItems.add(new DetailItem(detailfnumber, strfnumber));
                    }
                    if (strisospeedratings != null && !strisospeedratings.equals("")) {
                        // The ISO label is a literal, not a string resource.
                        detailItems.add(new DetailItem("ISO", strisospeedratings));
                    }
                    if(strTime != null && !strTime.equals("")) {
                        String detailTime = getString(R.string.exposure_time);
                        String timeInfo = strTime;
                        // Keeps at most two digits after the decimal point: "0.0166667" becomes
                        // "0.01" and "0.5" stays "0.5"; a value without a dot is shown as read.
                        if(strTime.indexOf(".") != -1){
                            int pos = strTime.indexOf(".") + 1;
                            String prefix = strTime.substring(0, pos);
                            String sufix = strTime.substring(pos, strTime.length());
                            if(sufix.length() >= 2) {
                                sufix = strTime.substring(pos, 2 + pos);
                            }else
                                sufix = strTime.substring(pos, sufix.length() + pos);

                            StringBuilder builder = TextBuilder.newBuilder(prefix);
                            timeInfo = builder.append(sufix).toString();
                        }

                        detailItems.add(new DetailItem(detailTime, timeInfo));
                    }
                    if(strFlash != null && !strFlash.equals("")) {
                        String detailFlash = getString(R.string.flash_light);
                        detailItems.add(new DetailItem(detailFlash, strFlash));
                    }

                    String titleInfo = getString(R.string.camera_take_photo);
                    DialogUtil.showWorkNoticeDialog(this,
                            titleInfo,
                            detailItems);
                }

                else if(FileUtils.isMp4(filePath)){
                    // An empty file has no metadata to read, so only a zero duration row is shown.
                    if(file.length() > 0){
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(filePath);
                        String duration_str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        long duration = 0;
                        // Duration metadata is in milliseconds; without it duration stays 0, which
                        // blanks the duration text and skips the frame rate.
                        if(duration_str != null){
                            duration = Long.valueOf(duration_str);
                        }
                        String durationStr = 0 != duration ? FileUtils.formatDuration(duration) : "";
                        String fpsStr = "";
                        if(retriever.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT) != null && duration != 0){
                            // Average frame rate is frame count over duration: 900 frames over
                            // 30000 ms gives 900 * 1000 / 30000 = 30, shown as "30 FPS".
                            int realFps = (int)(Integer.valueOf(retriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)) * 1000 / duration);
                            fpsStr = realFps + " FPS" + "   ";
                        }
                        String widthInMetaData = retriever.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String heightInMetaData = retriever.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        String reslutionStr = "";
                        if(widthInMetaData != null && heightInMetaData != null){
                            // Resolution is shown only when both width and height are present,
                            // e.g. "1920x1080".
                            reslutionStr = TextBuilder.join(widthInMetaData, "x", heightInMetaData);
                        }

                        String detailPhotoSize = getString(R.string.file_info);
                        // The first line holds size and resolution, the second frame rate and then
                        // duration.
                        String photoSizeInfo = FileUtils.formatFileSize(file.length()) + " "
                                + reslutionStr + "\n" + fpsStr + durationStr;
                        detailItems.add(new DetailItem(detailPhotoSize, photoSizeInfo));
                    }else{
                        String detailPhotoSize = getString(R.string.video_duration);
                        detailItems.add(new DetailItem(detailPhotoSize, "0"));
                    }

                    String titleInfo = getString(R.string.camera_video);
                    DialogUtil.showWorkNoticeDialog(this,
                            titleInfo,
                            detailItems);
                }
        }
    }

    /**
     * Builds one zoomable image page per photoList item; the page view itself is the key object
     * handed back to the pager.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ZoomImageView photoView = new ZoomImageView(container.getContext());
            // When overrideUrl is set it replaces the item path for every page.
            String url = overrideUrl;
            if(url == null) {
                MediaItem mediaFile = photoList.get(position);
                Logger.debug("PhotoPagerAdapter", TextBuilder.newBuilder("view path:")
                        .append(mediaFile.previewPath).append(" position:").append(position)
                        .append(" viewtype:").append(PhotoesViewActivity.this.viewType)
                        .append(" mBundlePath:").append(PhotoesViewActivity.this.bundlePath)
                        .toString());
                // bundlePath serves one page only; clearing it makes every later page, including
                // rebuilt ones, load its own item.
                if(PhotoesViewActivity.this.bundlePath != null){
                    url = TextBuilder.newBuilder("file://").append(PhotoesViewActivity.this.bundlePath).toString();
                    PhotoesViewActivity.this.bundlePath = null;
                }else {
                    String srcFilePath = mediaFile.path;
                    // Same history-directory lookup as the detail dialog in view type 3.
                    if (3 == PhotoesViewActivity.this.viewType &&
                            mediaFile.previewPath == null) {
                        String fileName = srcFilePath.substring(srcFilePath.lastIndexOf("/") + 1);
                        srcFilePath = FileUtils.getHistoryDirPath() + "/" + fileName;
                    }
                    url = TextBuilder.joinTwo("file://", srcFilePath);
                }
            }
            // Loads as a bitmap through the application context, with the same drawable as
            // placeholder and error image.
            Glide.with(GApplication.instance).asBitmap().load(url).placeholder(R.drawable.bg_girl).error(R.drawable.bg_girl).into(photoView);
            Logger.debug("PhotoesViewActivity", "loadImage url:" + url);
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT,
                    ViewPager.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view lets the pager drop pages that leave its window.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the page view itself.
            return view == object;
        }
    }
}
