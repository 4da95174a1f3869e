/*
 * Displays a peer camera's live stream and acts as its remote control. Button taps, swipes,
 * pinches and focus taps become JSON command strings sent with rtc.commSendString. Replies and
 * status arrive as EventBus events on the main thread. onString handles parsed command codes,
 * onFileStatusEvent drives the thumbnail's download progress and opens a fetched photo, and
 * onStatusEvent shows fps and rtt in debug mode. onCreate fills codecConfig before the surface
 * exists, and surfaceCreated uses it to start RTP reception into that surface. fileName is set on
 * a thumbnail tap and later read by the 1192 reply and the 621 completion, so the tap must come
 * first.
 */
package com.lantevan.paipai.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantevan.camera.CameraScroller;
import com.lantevan.camera.CircleImageView;
import com.lantevan.camera.FocusImageView;
import com.lantevan.camera.RotateImageView;
import com.lantevan.camera.ShutterButton;
import app.camera.model.RecordInfo;
import app.camera.model.ImageInfo;
import app.device.info.ReportInfo;
import app.device.info.TimingInfo;
import app.device.info.CountReport;
import app.device.info.TransferInfo;
import app.crash.Logger;
import app.media.scan.FileUtils;
import app.media.scan.MediaReader;
import app.util.ActivityHelper;
import app.util.AppUtils;
import app.util.PrefsHelper;
import com.lantevan.modtrunk.medialib.NativeVideoRtc;
import com.lantevan.paipai.GApplication;
import com.lantevan.paipai.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WddVideoRecvActivity extends Activity
    implements SurfaceHolder.Callback, View.OnClickListener,
    ShutterButton.OnShutterButtonListener {
    private String logTag = WddVideoRecvActivity.class.getSimpleName();
    private final int previewWidth = 640, previewHeight = 480;
    // 0: video, 1: photo
    private int cameraMode = 1;
    /**
     * Filled by buildJson in onCreate; surfaceCreated reads its codecTime to pick the decoder
     * type, so onCreate must run first.
     */
    private TimingInfo codecConfig = new TimingInfo();

    /**
     * The shared NativeVideoRtc singleton that carries every command string and the RTP stream.
     */
    private NativeVideoRtc rtc;
    private SurfaceView surfaceView;
    private ImageView exitButton;
    private CameraScroller cameraScroller;
    private RotateImageView cameraSwitchButton;
    private ImageView flashlightButton;
    private ShutterButton shutterButton;
    private CircleImageView thumbnailView;
    private TextView realtimeInfoText;
    private TextView zoomText;
    /**
     * A blinking record indicator. Its alpha is toggled between 0 and 1 on each chronometer tick
     * while recording.
     */
    Button recordButton;
    private Chronometer recordTimer;
    private FocusImageView focusImageView;

    /**
     * The remote photo name stored under prefer_nail_to_photo. It is read on each thumbnail tap
     * and reused when the fetch reply and its completion event arrive.
     */
    private String fileName;

    /**
     * The local idea of recording state. It flips as soon as a start or stop command is sent,
     * without waiting for a reply, and decides which shutter drawable video mode shows.
     */
    private boolean isRecording = false;
    /**
     * Copied from AppUtils.debugMode in onCreate. It gates the toasts and the fps/rtt text.
     */
    private boolean showRealtimeInfo = false;


    public WddVideoRecvActivity() {
        rtc = NativeVideoRtc.getInstance();
    }

    /**
     * Keeps only the last path component, so "a/b/c.jpg" gives "c.jpg". Null in gives null out.
     */
    private static String localFileName(String name) {
        return name == null ? null : new File(name).getName();
    }

    /**
     * The focus request 1151 with the tap point, as the sender reads it (ViewRect keys x, y).
     */
    private static String focusJson(int x, int y) {
        // JSONObject.put declares JSONException, thrown for non-finite doubles. The fallback
        // returns an empty string, which the caller still sends with length 0.
        try {
            return new JSONObject().put("v", 12.0).put("t", 1).put("c", 1151).put("x", x).put("y", y).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Without storage permission the thumbnail is cleared rather than read. Otherwise it prefers
     * the received lastnail.jpg and falls back to the newest thumbnail from MediaReader.
     */
    private void updateThumbnail() {
        if (!MediaReader.hasStoragePermission(WddVideoRecvActivity.this)) {
            thumbnailView.setImageBitmap(null);
            return;
        }

        File file = new File(FileUtils.getRecvnailDirPath() + "/lastnail.jpg");

        if (file.exists()) {
            String photo = file.getPath();
            // The suffix is the text after the last dot, so ".../lastnail.jpg" gives "jpg" and the
            // file is decoded.
            String fileSuffix = photo.substring(photo.lastIndexOf(".") + 1);
            if (fileSuffix.equals("jpg")) {
                Bitmap bitmapImage = BitmapFactory.decodeFile(photo);
                thumbnailView.setImageBitmap(bitmapImage);
            }
        } else {
            //Get latest thumb
            Bitmap bitmapImage = MediaReader.getInstance().loadThumbnail(WddVideoRecvActivity.this);
            thumbnailView.setImageBitmap(bitmapImage);
        }
    }

    /**
     * Reacts only to the shutter button id, and acts on cameraMode. Mode 0 toggles recording: 1131
     * on start, 1133 on stop. Mode 1 sends 1121. Any other mode does nothing.
     */
    @Override
    public final void onShutterClick(ShutterButton button) {
        switch (button.getId()) {
            case R.id.shutter_button: {
                if (cameraMode == 0) {
                    if (!isRecording) {
                        String cmdString = CountReport.getInstance().buildCodeJson(1131);
                        rtc.commSendString(cmdString, cmdString.length());

                        shutterButton.setBackground(this.getResources().getDrawable(R.drawable.camera_record_start));
                        isRecording = true;
                        recordButton.setAlpha(1.0f);
                        recordTimer.setVisibility(View.VISIBLE);
                        // Setting the base to now makes the visible timer count up from zero.
                        recordTimer.setBase(SystemClock.elapsedRealtime());
                        recordTimer.start();


                    } else if (isRecording) {
                        String cmdString = CountReport.getInstance().buildCodeJson(1133);
                        rtc.commSendString(cmdString, cmdString.length());

                        shutterButton.setBackground(this.getResources().getDrawable(R.drawable.camera_record_stop));
                        isRecording = false;
                        recordTimer.stop();
                        recordTimer.setBase(SystemClock.elapsedRealtime());
                        recordTimer.setVisibility(View.INVISIBLE);
                        // Hides the blinking indicator, because the tick listener stops once the
                        // chronometer stops.
                        recordButton.setAlpha(0.0f);

                    }
                } else if (cameraMode == 1) {

                    String cmdString = CountReport.getInstance().buildCodeJson(1121);
                    rtc.commSendString(cmdString, cmdString.length());
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Each button sends a fixed command code, except exit, which only finishes locally, and the
     * thumbnail and zoom text, which branch on local state.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_camera_switch: {
                String cmdString = CountReport.getInstance().buildCodeJson(1171);
                rtc.commSendString(cmdString, cmdString.length());
                Logger.info(logTag, "btn_camera_switch");
            }
            break;

            case R.id.btn_flashlight: {
                String cmdString = CountReport.getInstance().buildCodeJson(1141);
                rtc.commSendString(cmdString, cmdString.length());
                Logger.info(logTag, "btn_flashlight");
            }
            break;

            case R.id.iv_exit:
                finish();
                break;

            case R.id.thumbnail:
                //do thumbnail view
                fileName = PrefsHelper.getInstance().preferences.getString("prefer_nail_to_photo", null);
                // The local copy is looked up by the remembered name's last component inside the
                // camera directory. For example, "DCIM/a.jpg" becomes camera dir + "/a.jpg".
                String photoPath = FileUtils.getCameraDirPath() + "/" + localFileName(fileName);
                Logger.verbose(logTag, "photoPath:" + photoPath);
                File file = new File(photoPath);
                if (file.exists()) {
                    Intent i = new Intent().setClass(this, PhotoesViewActivity.class);
                    i.putExtra("view", 1);
                    i.putExtra("filepath", photoPath);
                    startActivity(i);
                } else {
                    // photo not stored locally yet: ask the peer for it
                    String request = TransferInfo.getInstance().buildJson(fileName, fileName, 0, 19889);
                    // The transfer request names the file twice and port 19889, wrapped under code
                    // 1191. The peer answers with 1192, which onString handles.
                    String cmdString = CountReport.getInstance().buildJson(1191, request);
                    rtc.commSendString(cmdString, cmdString.length());
                }
                break;
            case R.id.tv_zoom:
                // The tap toggles between two fixed levels. Any zoomLevel from 0 to 9 jumps to 20
                // and shows "2x". Anything from 10 up, for example 35, resets to 0 and shows "1x".
                if ((zoomLevel / 10) == 0) {
                    zoomLevel = 20;
                    String camZoomCmd = ReportInfo.getInstance().buildJson(1161, zoomLevel);
                    rtc.commSendString(camZoomCmd, camZoomCmd.length());
                    zoomText.setText("2x");
                } else {
                    zoomLevel = 0;
                    String camZoomCmd = ReportInfo.getInstance().buildJson(1161, zoomLevel);
                    rtc.commSendString(camZoomCmd, camZoomCmd.length());
                    zoomText.setText("1x");
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is made fullscreen and kept awake, because the live preview should not dim
        // during a session.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityHelper.setupStatusBar(this);

        // Registration happens before the views are found. Events delivered on the main thread are
        // only handled after onCreate returns, because they queue behind it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_video_send);

        // Called from onCreate, which already runs on the UI thread, so runOnUiThread runs this
        // block at once, before onCreate returns.
        this.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                surfaceView = findViewById(R.id.surface_view);
                surfaceView.getHolder().addCallback(WddVideoRecvActivity.this);

                realtimeInfoText = findViewById(R.id.tv_show_realtime);
                zoomText = findViewById(R.id.tv_zoom);
                zoomText.setOnClickListener(WddVideoRecvActivity.this);

                exitButton = findViewById(R.id.iv_exit);
                exitButton.setOnClickListener(WddVideoRecvActivity.this);

                int screenW = GApplication.screenWidth;
                int screenH = GApplication.screenHeight;
                Logger.verbose(logTag, "initView screenW:" + screenW + " screenH:" + screenH);

                shutterButton = findViewById(R.id.shutter_button);
                shutterButton.setOnShutterButtonListener(WddVideoRecvActivity.this);

                recordButton = findViewById(R.id.btn_record);
                recordTimer = findViewById(R.id.record_time);
                recordTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public final void onChronometerTick(Chronometer chronometer) {
                        if (recordButton.getAlpha() == 0f) {
                            recordButton.setAlpha(1.0f);
                        } else {
                            recordButton.setAlpha(0f);
                        }
                    }
                });

                focusImageView = findViewById(R.id.focusImageView);

                cameraSwitchButton = findViewById(R.id.btn_camera_switch);
                cameraSwitchButton.setOnClickListener(WddVideoRecvActivity.this);

                flashlightButton = findViewById(R.id.btn_flashlight);
                flashlightButton.setOnClickListener(WddVideoRecvActivity.this);

                cameraScroller = findViewById(R.id.camera_scroller);
                // The scroller is positioned once at startup. Its selected index then changes only
                // through the swipe handling in onTouchEvent.
                cameraScroller.scrollToNeighbors();

                thumbnailView = findViewById(R.id.thumbnail);
                thumbnailView.setOnClickListener(WddVideoRecvActivity.this);
                updateThumbnail();

                // A stored value outside 0..350, or a missing one (default -1), is replaced by 140
                // and committed back.
                int preresoType = PrefsHelper.getInstance().preferences.getInt("pre_reso_type", -1);
                if (preresoType < 0 || preresoType > 350) {
                    PrefsHelper.getInstance().preferences.edit().putInt("pre_reso_type", 140).commit();
                    preresoType = 140;
                }

                // hundreds digit selects the codec, the rest the resolution
                int codecType = (preresoType / 100 == 1) ? 10 : 20;
                int resoType = preresoType % 100;
                codecConfig.buildJson(codecType, resoType, AppUtils.anetType);

                if (codecConfig != null) {
                    Logger.debug(logTag, "recv codecType:" + codecConfig.codecTime + " resoType:" + codecConfig.rsoTime);
                }
                // The timing JSON is sent under code 1101 only when the comm channel is already
                // started. Otherwise nothing is sent from here.
                if (NativeVideoRtc.getInstance().isCommStarted()) {
                    String timingJson = CountReport.getInstance().buildJson(1101,
                        TimingInfo.json.toString());

                    NativeVideoRtc.getInstance().commSendString(timingJson, timingJson.length());
                }

                showRealtimeInfo = AppUtils.debugMode;
                Logger.debug(logTag, "show realtime info:" + showRealtimeInfo);
            }
        });
    }

    /**
     * Sends 1111 to the peer as the activity ends. This also happens when a received 1111
     * triggered the finish.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        String closeJson = CountReport.getInstance().buildCodeJson(1111);
        rtc.commSendString(closeJson, closeJson.length());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileStatusEvent(RecordInfo e) {
        // Status 601 carries the total size and 611 the progress so far, both cast to int. 621
        // means the fetch finished, 680 that the peer has no such file. Type 101 announces a
        // new thumbnail.
        switch (e.width) {
            case 601:
                // The total size is assigned to the field directly. Progress events (611) arriving
                // later are drawn against it.
                thumbnailView.maxProgress = (int) e.ratio;
                break;
            case 611:
                thumbnailView.setProgress((int) e.ratio);
                break;
            case 621:
                // Opens the fetched copy in the media directory, using the name requested on the
                // last thumbnail tap.
                String fmdPath = FileUtils.getCameraDirPath() + "/" + localFileName(fileName);
                Intent i = new Intent().setClass(WddVideoRecvActivity.this, PhotoesViewActivity.class);
                i.putExtra("view", 1);
                i.putExtra("filepath", fmdPath);
                startActivity(i);
                if (showRealtimeInfo) {
                    Toast.makeText(WddVideoRecvActivity.this, "recv done.", Toast.LENGTH_SHORT).show();
                }
                break;
            case 680:
                if (showRealtimeInfo) {
                    Toast.makeText(WddVideoRecvActivity.this, "filename:" + e.label + " size:" + e.ratio, Toast.LENGTH_SHORT).show();
                }
                break;

            case 101:
                updateThumbnail();
                //save filename
                PrefsHelper.getInstance().preferences.edit().putString("prefer_nail_to_photo", e.label).commit();
                if (showRealtimeInfo) {
                    Toast.makeText(WddVideoRecvActivity.this, "filename:" + e.label + " size:" + e.ratio, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Progress is reset on every resume, such as returning from the photo viewer after a finished
     * fetch.
     */
    @Override
    public void onResume() {
        super.onResume();
        thumbnailView.setProgress(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusEvent(ImageInfo e) {
        if (showRealtimeInfo) {
            // rtt is e.left divided by 1000 before display; fps is shown as e.right.
            realtimeInfoText.setText("fps:" + e.right + " rtt:" + e.left / 1000);
        }
    }

    /**
     * Every String posted on the default bus reaches this method. It is parsed into the shared
     * CountReport, whose code and content are read right after the parse.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onString(String cmd) {
        if (cmd != null) {
            CountReport.getInstance().parseJson(cmd);
            switch (CountReport.getInstance().code) {
                // The peer's close request. Finishing leads to onDestroy, which unregisters and
                // sends 1111 back.
                case 1111: {
                    finish();
                }
                break;

                case 1192: {

                    // The reply's content fills the shared TransferInfo, whose path names the file
                    // to fetch from the peer.
                    TransferInfo.getInstance().parseJson(CountReport.getInstance().content);
                    // The reply names the file on the peer's server (port 19889). It is fetched
                    // (tag 102) into the media directory; the completion event opens that copy.
                    String remoteAddr = rtc.getRemoteAddr();
                    String fmdPath = FileUtils.getCameraDirPath() + "/" + localFileName(fileName);
                    rtc.actorFileFetchAuto(remoteAddr, 19889, 120, 102, TransferInfo.getInstance().path, fmdPath);

                    if (showRealtimeInfo) {
                        Toast.makeText(WddVideoRecvActivity.this, "filename:" + TransferInfo.getInstance().name, Toast.LENGTH_SHORT).show();
                    }
                }
                break;


                default:
                    break;
            }
        }
    }

    /**
     * The primary pointer's coordinates at down and at up. Only the X values decide between swipe
     * and tap.
     */
    float touchDownX = 0, touchUpX = 0, touchDownY = 0, touchUpY = 0;
    /**
     * The distance between the first two pointers at the last applied zoom step. It is the
     * baseline for the next step.
     */
    private float pinchSpacing;
    private int touchState = 0;//0:drag   1:zoom

    /**
     * Zoom in steps, from 0 to maxZoomLevel. The pinch handler shows it as 1x plus tenths.
     */
    private int zoomLevel = 0;
    private int maxZoomLevel = 100;
    /**
     * Returns the straight-line distance between pointers 0 and 1, or 0 for a null event. Callers
     * call it only when a second pointer exists, so index 1 is valid.
     */
    private static float calculateSpacing(MotionEvent e) {
        if (e == null) {
            return 0;
        }
        float x = e.getX(0) - e.getX(1);
        float y = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * One finger down starts a drag, and a second finger switches to zoom until the next
     * ACTION_DOWN. On lift, a zoom gesture is ignored. Otherwise a horizontal move over 50 px
     * swipes between modes, and one under 5 px sends a focus tap. Returning true consumes every
     * event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchState = 0;
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchState = 1;
                pinchSpacing = calculateSpacing(event);
                break;
            case MotionEvent.ACTION_UP:
                touchUpX = event.getX();
                touchUpY = event.getY();
                if (event.getPointerCount() < 2) {
                    if (touchState == 1) {//zoom
                        break;
                    }

                    //drag
                    if (touchDownX - touchUpX > 50) {
                        if (cameraScroller.getCurrentSelectedIndex() < 2) {
                            // cameraMode takes whatever scrollRight returns. A value other than 0
                            // or 1 leaves the shutter drawable unchanged but is still sent under
                            // 1181.
                            cameraMode = cameraScroller.scrollRight();
                            if (cameraMode == 0) {
                                shutterButton.setBackground(this.getResources().getDrawable(isRecording ? R.drawable.camera_record_start : R.drawable.camera_record_stop));
                            } else if (cameraMode == 1) {
                                shutterButton.setBackground(this.getResources().getDrawable(R.drawable.camera_btn_takephoto));
                            }

                            String cmdString = ReportInfo.getInstance().buildJson(1181, cameraMode);
                            rtc.commSendString(cmdString, cmdString.length());
                            Logger.verbose(logTag, "mCameraScroller right index:" + cameraMode);
                        }
                    } else if (touchUpX - touchDownX > 50) {
                        if (cameraScroller.getCurrentSelectedIndex() > 0) {
                            cameraMode = cameraScroller.scrollLeft();
                            if (cameraMode == 0) {
                                shutterButton.setBackground(this.getResources().getDrawable(isRecording ? R.drawable.camera_record_start : R.drawable.camera_record_stop));
                            } else if (cameraMode == 1) {
                                shutterButton.setBackground(this.getResources().getDrawable(R.drawable.camera_btn_takephoto));
                            }

                            String cmdString = ReportInfo.getInstance().buildJson(1181, cameraMode);
                            rtc.commSendString(cmdString, cmdString.length());
                            Logger.verbose(logTag, "mCameraScroller left index:" + cameraMode);
                        }
                    } else {
                        // Only the horizontal distance counts, so a vertical drag of any length
                        // with X change under 5 px still focuses. A 3 px difference, for example,
                        // sends focus.
                        float diffx = touchDownX - touchUpX;
                        if (diffx < 0) {
                            diffx = -diffx;
                        }
                        Logger.verbose(logTag, "onTouchEvent diff:" + diffx);
                        if (touchState != 1) {
                            if (diffx < 5) {
                                // The focus point is the lift position in this view's pixels,
                                // truncated to int.
                                String cmdString = focusJson((int) event.getX(), (int) event.getY());
                                rtc.commSendString(cmdString, cmdString.length());
                                Logger.verbose(logTag, "onTouchEvent CMD_CAMFOCUS_SYN x:" + event.getX() + " y:" + event.getY());
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == 1) {//zoom
                    if (event.getPointerCount() >= 2) {//zoom
                        float newDist = calculateSpacing(event);
                        // Each 10 px change in finger spacing is one zoom step. For example,
                        // spacing 200 growing to 235 gives 35/10 = 3 steps. Changes under 10 px
                        // truncate to 0 and leave the baseline alone, so small moves add up.
                        int tempzoomLevel = (int) ((newDist - pinchSpacing) / 10);
                        if (tempzoomLevel > 0 || tempzoomLevel < 0) {
                            int mZoom = zoomLevel + tempzoomLevel;
                            // Going past the maximum keeps the previous level instead of clamping.
                            // For example, 95 plus 8 gives 103, so the level stays at 95.
                            if (mZoom > maxZoomLevel) {
                                mZoom = zoomLevel;
                            }
                            if (mZoom < 0) {
                                mZoom = 0;
                            }
                            zoomLevel = mZoom;
                            Logger.verbose(logTag, "zoom value:" + zoomLevel);
                            String camZoomCmd = ReportInfo.getInstance().buildJson(1161, zoomLevel);
                            rtc.commSendString(camZoomCmd, camZoomCmd.length());
                            int shi = zoomLevel / 10;
                            int ge = zoomLevel % 10;
                            // The tens digit plus one, then the units as a decimal. For example,
                            // 37 shows "4.7x". At 90 to 99 the decimal is dropped, so 95 shows
                            // "10x".
                            zoomText.setText((shi + 1) + ((ge > 0 && shi != 9) ? "." + ge : "") + "x");
                            // The baseline moves only after an applied step, so the next step is
                            // measured from here.
                            pinchSpacing = newDist;
                        }
                    }
                }
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // codecType defaults to 10. A codecTime outside 10..20 also falls back to 10.
        int codecType = 10;
        if (codecConfig != null) {
            codecType = codecConfig.codecTime;
            if (codecType > 20 || codecType < 10) {
                codecType = 10;
            }
        }
        // Reception binds on all local interfaces at port 19665 and starts decoding into this
        // surface. It then connects to the peer's address on the same port.
        rtc.rtpBindCreate("0.0.0.0", 19665, codecType);
        rtc.rtpRecvStart(surfaceHolder.getSurface());
        String remoteAddr = rtc.getRemoteAddr();
        rtc.rtpRemoteConnect(remoteAddr, 19665);
        Logger.info(logTag, "recv surfaceCreated codeType:" + codecType);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Teardown mirrors surfaceCreated.
        rtc.rtpRecvStop();
        rtc.rtpBindDestroy();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

}
