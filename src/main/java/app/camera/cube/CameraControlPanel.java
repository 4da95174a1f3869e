/*
 * Turns the camera screen's user input into command strings sent through the shared NativeVideoRtc
 * instance, and mirrors the recording and page state in the views. Clicks, seek-bar moves, swipes
 * and indicator taps each build a JSON string from CountReport or ReportInfo and pass it with its
 * length to commSendString. Page changes go through scrollToPage, which first re-lays the screen
 * with setShutterMode and then reports the new page index. All view fields used here are set by
 * the base class's initLayout, so that call must come before any of these callbacks.
 */
package app.camera.cube;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import app.common.StoragePaths;
import app.crash.Logger;
import app.device.info.CountReport;
import app.device.info.ReportInfo;
import app.device.info.TimingInfo;
import app.gallery.adapter.FilterAdapter;
import app.media.scan.FileUtils;
import app.util.PrefsHelper;

import com.lantevan.modtrunk.medialib.NativeVideoRtc;
import com.lantevan.paipai.R;
import com.lantevan.paipai.act.PhotoesViewActivity;

import java.io.File;

public class CameraControlPanel extends CameraLayoutBase {

    /**
     * Tracks whether the last shutter press in a non-capture mode started recording; the next
     * press sends the opposite command.
     */
    public boolean recording = false;
    public boolean zoomEnabled = false;
    public boolean cameraReady = false;
    public TimingInfo cameraParams = new TimingInfo();

    public String photoName;
    public NativeVideoRtc rtc = NativeVideoRtc.getInstance();
    /**
     * Meant to be handed to initLayout; each filter pick posts to the UI thread and sends the
     * picked position as the JSON value.
     */
    public FilterAdapter.OnFilterSelectedListener filterListener = new FilterAdapter.OnFilterSelectedListener() {
        @Override
        public void onFilterSelected(int pos) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String info = ReportInfo.getInstance().buildJson(3021, pos);
                    rtc.commSendString(info, info.length());
                }
            });
        }
    };

    @Override
    public void onCameraIndexChanged(int index) {
        // scrollToPage runs first, so an index outside 0..2 throws in setShutterMode before
        // pageIndex is overwritten.
        scrollToPage(index);
        pageIndex = index;
    }



    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_shutter: {
                // Only modeCapture sends the single photo command; both the filter and record
                // modes fall through to the record toggle below.
                if (currentMode == modeCapture) {
                    String cmd = CountReport.getInstance().buildCodeJson(1121);
                    rtc.commSendString(cmd, cmd.length());
                } else {

                    // The command code, the shutter drawable and the timer all follow startRec,
                    // and recording is stored last, so all of them flip together on the next
                    // press.
                    boolean startRec = !recording;
                    String cmd = CountReport.getInstance().buildCodeJson(startRec ? 1131 : 1133);
                    rtc.commSendString(cmd, cmd.length());
                    shutterButton.setBackground(activity.getResources().getDrawable(startRec ? R.drawable.camera_record_start : R.drawable.camera_icon_shutter));

                    setRecordStatus(startRec);
                    recording = startRec;
                }
                break;
            }
            case R.id.btn_camera_filter: {
                toggleFilterList(true);
                break;
            }
            case R.id.btn_camera_closefilter: {
                toggleFilterList(false);
                break;
            }
            case R.id.btn_camera_beauty: {
                // Hides the brightness bar first, so at most one of the two bars is shown after
                // this click.
                if (brightnessBar.getVisibility() == View.VISIBLE) {
                    brightnessBar.setVisibility(View.GONE);
                }
                beautyBar.setVisibility(beautyBar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
            }
            case R.id.btn_camera_switch: {
                // The rotation animation only gives feedback on the button; the switch itself is
                // left to the command sent next.
                rotateAnimator.start();
                String cmd = CountReport.getInstance().buildCodeJson(1171);
                rtc.commSendString(cmd, cmd.length());
                break;
            }
            case R.id.btn_flashlight: {
                String cmd = CountReport.getInstance().buildCodeJson(1141);
                rtc.commSendString(cmd, cmd.length());
                Logger.debug("CubeRecvUI", "btn_flashlight");
                break;
            }
            case R.id.iv_exit: {
                activity.finish();
                break;
            }
            case R.id.thumbnail: {
                // The file name comes from preferences and is looked up in the local history
                // directory.
                photoName = PrefsHelper.getInstance().preferences.getString("prefer_nail_to_photo", "");
                String photoPath = FileUtils.getHistoryDirPath() + "/" + photoName;
                Logger.error("CubeRecvUI", "photoPath:" + photoPath);
                // A file already on disk opens in the photo viewer; otherwise a fetch is started
                // with the camera-directory path and the local history path, and nothing is opened
                // on this click.
                if (new File(photoPath).exists()) {
                    Intent intent = new Intent().setClass(activity, PhotoesViewActivity.class);
                    intent.putExtra("view", 1);
                    intent.putExtra("filepath", photoPath);
                    activity.startActivity(intent);
                } else {
                    String dstPath = StoragePaths.CAMERA_DIR + "/" + photoName;
                    rtc.actorFileFetchAuto(rtc.getRemoteAddr(), 19889, 120, 0x66, dstPath, photoPath);
                }
                break;
            }
        }
    }

    @Override
    //监听点击seekbar的事件
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == brightnessBar) {
            // The bar runs 0..2*brightnessDefault with the default in the middle, so the value
            // sent is centred on zero: progress 120 gives 40, in the range -80..80.
            int curBright = progress - brightnessDefault;
            String info = ReportInfo.getInstance().buildJson(3011, curBright);
            rtc.commSendString(info, info.length());

            // Divides by four times the default, so 40 gives 0.125; the value is only logged.
            float proValue = curBright / (brightnessDefault * 4.0f);
            Logger.warn("CubeRecvUI", "onProgressChanged progress:" + curBright + " proValue:" + proValue);
        }
    }

    @Override
    //监听左右滑动手势事件
    public void onSwipe(int which) {
        Logger.warn("CubeRecvUI", "mCameraScroller right index:" + which);
        switch (which) {
            case 1: {
                // Swipe 1 moves to the next page and swipe 2 to the previous one, both kept within
                // 0..2, the pages setShutterMode accepts; at an end the swipe does nothing and
                // sends nothing.
                if (pageIndex < 2) {
                    pageIndex = pageIndex + 1;
                    scrollToPage(pageIndex);
                    Logger.warn("CubeRecvUI", "mCameraScroller right index:" + pageIndex);
                }
                break;
            }
            case 2: {
                if (pageIndex > 0) {
                    pageIndex = pageIndex - 1;
                    scrollToPage(pageIndex);
                    Logger.warn("CubeRecvUI", "mCameraScroller left index:" + pageIndex);
                }
                break;
            }
        }
    }

    public void scrollToPage(int index) {
        setShutterMode(index);
        String info = ReportInfo.getInstance().buildJson(1181, index);
        rtc.commSendString(info, info.length());
    }

    /**
     * Only stores the references; no view is looked up until initLayout runs.
     */
    public CameraControlPanel(Activity activity, View rootView, int layoutMode) {
        super(activity, rootView, layoutMode);

    }
}
