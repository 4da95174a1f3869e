/*
 * Runs the sending side of a live camera session: a full-screen preview whose texture is also
 * encoded and streamed over RTP to a remote address. Local touch controls and remote JSON commands
 * drive the same photo, record, zoom, focus, flash and camera-switch actions. The surface
 * callbacks own the stream's lifetime. surfaceCreated picks resolution, bitrate and codec from the
 * launching intent's TimingInfo, builds the preview, send channel and encoder, and starts a file
 * server; surfaceDestroyed tears them down. Strings from the event bus are parsed into shared
 * report instances and dispatched by code in onString, which also answers file requests after
 * checking the name stays under the app root. The camera helpers go through camera(), so each does
 * nothing until the surface exists.
 */
package com.lantevan.paipai.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

import com.lantevan.camera.CameraHelper;
import com.lantevan.camera.CameraScroller;
import com.lantevan.camera.CircleImageView;
import com.lantevan.camera.FocusImageView;
import com.lantevan.camera.RotateImageView;
import com.lantevan.camera.ShutterButton;
import app.sensor.orientation.JobExecutor;
import app.sensor.orientation.JobTask;
import app.camera.model.Thumbnail;
import app.camera.model.RecordInfo;
import app.camera.model.ImageInfo;
import app.device.info.ReportInfo;
import app.device.info.TimingInfo;
import app.device.info.CountReport;
import app.device.info.TransferInfo;
import app.device.info.ViewRect;
import app.crash.Logger;
import app.camera.helper.CameraEglSurfaceView;
import app.camera.helper.CameraTwoHelper;
import app.camera.texture.TextureCamera;
import app.core.lib.camera.helper.info.StreamManager;
import app.media.stream.StreamVideoTransport;
import app.texture.encode.TextureEncoder;
import app.common.util.BitmapUtil;
import app.media.scan.FileUtils;
import app.media.scan.MediaReader;
import app.util.ActivityHelper;
import app.util.AppUtils;
import com.lantevan.modtrunk.medialib.NativeVideoRtc;
import com.lantevan.paipai.GApplication;
import com.lantevan.paipai.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WddCameraSendActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, ShutterButton.OnShutterButtonListener{
    static int sOpenCount = 0;
    private SurfaceView surfaceView;
    private ImageView exitButton;
    private TextView realtimeInfoView;
    private int captureMode = 1;//1:camera,0:record
    private ShutterButton shutterButton;
    private Chronometer recordTimer;
    Button recordButton;
    private FocusImageView focusView;
    private TextView zoomView;
    private RotateImageView cameraSwitchButton;
    private ImageView flashlightButton;
    private CameraScroller cameraScroller;
    private CircleImageView thumbnailView;
    private TimingInfo openInfo;

    /**
     * True from the moment startRecording updates the UI, before the recorder has started on the
     * executor; the failure path reads it so it does not stop twice.
     */
    private boolean recording = false;
    /**
     * Set from AppUtils.debugMode in onCreate; gates the realtime text and every debug toast.
     */
    private boolean showRealtimeInfo = false;
    /**
     * Defaults only; surfaceCreated overwrites both from resoType before they size the preview and
     * encoder, and onStatusEvent shows them.
     */
    int videoWidth = 480;
    int videoHeight = 640;
    /**
     * Down and up positions of the current single-finger gesture, compared in onTouchEvent to tell
     * a swipe (more than 50 px across) from a tap (under 5 px across).
     */
    float touchDownX = 0.0f;
    float touchUpX = 0.0f;
    float touchDownY = 0.0f;
    float touchUpY = 0.0f;
    /**
     * Created in onCreate; its surfaceConfig and rtpStream exist only between surfaceCreated and
     * surfaceDestroyed, which camera() and the 1501 case rely on.
     */
    public TextureCamera streamer;
    private CameraHelper cameraHelper;
    /**
     * Runs recorder start and stop off the main thread.
     */
    private final JobExecutor taskExecutor = new JobExecutor();
    /**
     * Guards rtc.actorFileServerCreate so surfaceCreated and each 1191 request share one server;
     * cleared only in surfaceDestroyed.
     */
    private boolean fileServerStarted = false;
    private final Handler uiHandler = new UiHandler();

    /**
     * 0 for single-finger gestures, 1 once a second finger goes down; reset on each ACTION_DOWN.
     */
    private int touchMode = 0;
    /**
     * Finger spacing at the last applied zoom step, not at the last move event, so slow pinches
     * add up until they cross 10 px.
     */
    private float lastPinchDistance;
    /**
     * Zoom step last sent to setZoom; pinch, the zoom button and remote 1161 all write it.
     */
    private int zoomLevel = 0;
    private int maxZoom;
    private NativeVideoRtc rtc = NativeVideoRtc.getInstance();
    /**
     * Ends each focus attempt started by focusOn: shows the result on focusView, then releases the
     * lock focusAt took after one second, so focusAt refuses a new focus during that second. The
     * Camera argument is not read, and focusOn passes null.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                focusView.showFocusSuccess();
            } else {
                focusView.showFocusFailure();
            }

            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cameraHelper.unlockFocus();
                }
            }, 1000);
        }
    };

    @SuppressLint("HandlerLeak")
    private final class UiHandler  extends Handler {
        @Override
        public void handleMessage(final Message msg) {
        }
    }

    /**
     * Returns the path joined under the app root only when its canonical form stays inside
     * the canonical root, so names using ".." or links that lead elsewhere give null. An
     * IOException during canonicalization also gives null. The string returned is the joined path,
     * not the canonical one.
     */
    private static String resolveInRootDir(String name){
        String path = FileUtils.getAppRootPath() + "/" + name;
        try {
            String base = new File(FileUtils.getAppRootPath() + "/").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Adding the separator stops a sibling such as the root name plus "x" from passing as
            // inside the root. It also rejects the root itself, so an empty name gives null.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (target.startsWith(prefix)) {
                return path;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The camera behind the preview TextureCamera draws, or null before surfaceCreated and after
     * surfaceDestroyed.
     */
    private CameraTwoHelper camera(){
        CameraEglSurfaceView surface = streamer == null ? null : streamer.surfaceConfig;
        return surface == null ? null : (CameraTwoHelper) surface.backend;
    }

    private void takePicture(){
        CameraTwoHelper camera = camera();
        if(camera != null){
            // Does nothing before surfaceCreated; the request goes through the camera session's
            // dispatch with the current facing.
            camera.session.dispatch(8, camera.facing, null);
        }
    }

    private void switchCamera(){
        CameraTwoHelper camera = camera();
        if(camera != null){
            // Flips between ids 0 and 1 only: facing 0 gives 1 and any other facing gives 0. The
            // new id is stored in surfaceConfig so the preview keeps using it.
            int id = streamer.surfaceConfig.cameraId = camera.facing == 0 ? 1 : 0;
            camera.selectCamera(id);
            // While streaming, the send channel gets the new id and its angle so the encoded
            // picture keeps the matching orientation.
            if(streamer.rtpStream != null){
                streamer.rtpStream.updateTransform(id, camera.getCameraAngle(id));
            }
        }
    }

    private void toggleFlashlight(){
        CameraTwoHelper camera = camera();
        if(camera != null){
            camera.toggleFlashlight();
        }
    }

    private void setZoom(int level){
        CameraTwoHelper camera = camera();
        if(camera != null){
            // level is passed through unchecked; pinch keeps it between 0 and maxZoom, the button
            // uses 0 or 20, and 1161 passes the peer's value as received.
            camera.setZoomLevel(level);
        }
    }

    /**
     * Starts an auto focus on the sensor area under the screen point (a tenth of the sensor
     * wide); the result goes to autoFocusCallback. False when no camera session is running.
     */
    private boolean focusOn(int x, int y){
        CameraTwoHelper camera = camera();
        // Needs an open capture session, not just a camera, because the trigger is sent as a
        // one-off capture.
        if(camera == null || camera.session.captureSession == null){
            return false;
        }
        // The session's shared builder is changed in place, so the AF region and mode stay set for
        // later requests built from it.
        final CaptureRequest.Builder request = camera.session.requestBuilder;
        Rect active = camera.session.characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // The focus box is a square, a tenth of the active array's width on each side, centred on
        // the tap mapped from screen to sensor. Example: array 4000 wide at left 0, screen 1080
        // wide, tap x 540 gives cx 2000 and size 400, so the box spans 1800 to 2200 across.
        int size = active.width() / 10;
        // The long product keeps width times x from overflowing int; Math.max guards against a
        // screen size that is still 0.
        int cx = active.left + (int) ((long) active.width() * x / Math.max(1, GApplication.screenWidth));
        int cy = active.top + (int) ((long) active.height() * y / Math.max(1, GApplication.screenHeight));
        Rect area = new Rect(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        // Clips the box when a tap near an edge pushes it past the array; Rect.intersect leaves
        // area unchanged when there is no overlap.
        area.intersect(active);
        request.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{new MeteringRectangle(area, MeteringRectangle.METERING_WEIGHT_MAX)});
        request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        request.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        try {
            camera.session.captureSession.capture(request.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest r, TotalCaptureResult result) {
                    Integer state = result.get(CaptureResult.CONTROL_AF_STATE);
                    // Only FOCUSED_LOCKED counts as success; a null state or any other state in
                    // this result shows failure.
                    final boolean success = state != null && state == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED;
                    // The result arrives on the camera's background handler, so the focus view is
                    // updated by posting to the main thread.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            autoFocusCallback.onAutoFocus(success, null);
                        }
                    });
                }

                @Override
                public void onCaptureFailed(CameraCaptureSession session, CaptureRequest r, CaptureFailure failure) {
                    // A failed trigger (flushed by a camera switch, say) is a failed focus, so the
                    // lock is released as after a result; this runs on the main looper too.
                    autoFocusCallback.onAutoFocus(false, null);
                }
            }, camera.session.backgroundHandler);
        } catch (CameraAccessException e) {
            return false;
        } finally {
            // Runs even after an exception, so the next request built from the shared builder does
            // not resend the START trigger.
            request.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        }
        return true;
    }

    /**
     * The file server on port 19889 the peer fetches thumbnails (after 1321) and photos from;
     * started once until the surface goes.
     */
    private void startFileServer(){
        if(!fileServerStarted){
            rtc.actorFileServerCreate("0.0.0.0", 19889);
            fileServerStarted = true;
        }
    }

    /**
     * Distance between the first two pointers; callers use it only once a second finger is down.
     * Example: pointers at (100,100) and (400,500) give 500.
     */
    private static float spacing(MotionEvent event){
        if(null == event){
            return 0.0f;
        }

        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    private void refreshThumbnail(){
        // Without storage permission the thumbnail is cleared, which overrides whatever onCreate
        // loaded.
        if (!MediaReader.hasStoragePermission(this)) {
            thumbnailView.setImageBitmap(null);
            return;
        }

        File lastnail = new File(FileUtils.getLocalnailDirPath() + "/lastnail.jpg");
        String path;
        int index;
        // lastnail.jpg, written by onFileRecordEvent, takes priority; the folder is scanned only
        // when it is absent.
        if(lastnail.exists()){
            path = lastnail.getPath();
            index = path.lastIndexOf(".");
            String suffix = path.substring(index + 1);
            if(suffix.equals("jpg")){
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                thumbnailView.setImageBitmap(bitmap);

            }
        }else{
            // Each .jpg in the folder is decoded in turn and replaces the previous one, so the
            // image shown is the last jpg listFiles returns, and File does not define that order.
            // A name with no dot yields the whole path as suffix and is skipped.
            File []files = new File(FileUtils.getLocalnailDirPath()).listFiles();
            if (files != null && files.length > 0) {
                for(File f : files){
                    path = f.getPath();
                    index = path.lastIndexOf(".");
                    String suffix = path.substring(index + 1);
                    if(suffix.equals("jpg")){
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        thumbnailView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    private void startRecording() {
        // The name comes from the local time to the second, with a GG_ prefix and .mp4, under
        // DCIM/Camera on external storage.
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "DCIM/Camera/" + "GG_" + timeStamp + ".mp4";

        // startRecord runs on the executor, making the camera folder if the phone has none. The UI
        // switches to the recording state at once, and back when the start recorded nothing.
        taskExecutor.executor.execute(new JobTask(taskExecutor, new JobExecutor.Job<Void>() {
            @Override
            public Void run() {
                new File(path).getParentFile().mkdirs();
                if (!streamer.startRecording(path)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The user or a 1133 message may already have stopped recording before
                            // this runs; the check avoids a second stop.
                            if (recording) stopRecording();
                        }
                    });
                }
                return null;
            }
        }));

        // The UI switches before the job runs, so recording reads true at once and a quick second
        // press stops it.
        shutterButton.setBackground(getResources().getDrawable(R.drawable.camera_record_start));
        recording = true;

        recordButton.setAlpha(1f);
        recordTimer.setVisibility(View.VISIBLE);
        recordTimer.setBase(SystemClock.elapsedRealtime());
        recordTimer.start();
    }

    private void stopRecording() {
        taskExecutor.executor.execute(new JobTask(taskExecutor, new JobExecutor.Job<Void>() {
            @Override
            public Void run() {
                streamer.stopRecording();
                return null;
            }
        }));

        // camera_record_stop is the idle look of the record button; the timer is reset and hidden
        // and the blinking dot is turned off.
        shutterButton.setBackground(getResources().getDrawable(R.drawable.camera_record_stop));
        recording = false;

        recordTimer.stop();
        recordTimer.setBase(SystemClock.elapsedRealtime());
        recordTimer.setVisibility(View.INVISIBLE);
        recordButton.setAlpha(0f);
    }

    public final void focusAt(final int x, final int y, boolean isFocus) {
        // Taps and remote focus requests wait 300 ms; the helper's center request runs on the next
        // pass of the main loop.
        final long delayMs = isFocus ? 300 : 0;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // You can only focus at one point per time.
                if (cameraHelper.isFocusing()) {
                    return;
                }

                if (focusOn(x, y)) {
                    // The lock is taken only once the trigger was sent, and autoFocusCallback
                    // releases it a second after the result, so a send that fails leaves the next
                    // focus free.
                    cameraHelper.lockFocus();
                    focusView.startFocus(x, y);
                }
            }
        }, delayMs);
    }

    @Override
    public void onShutterClick(ShutterButton btn) {
        // captureMode values other than 0 and 1 do nothing.
        switch (btn.getId()) {
            case R.id.shutter_button:
                if(captureMode == 0){
                    if(!recording){
                        startRecording();
                        Logger.debug("VideoSendActivity", "onShutterButtonClick start");
                    }else{
                        stopRecording();
                        Logger.debug("VideoSendActivity", "onShutterButtonClick stop");
                    }
                } else if (captureMode == 1) {
                    takePicture();
                }
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_exit:
                finish();
                break;

            case R.id.btn_camera_switch:
                Logger.verbose("VideoSendActivity", "btn_camera_switch");
                switchCamera();
                break;

            case R.id.btn_flashlight:
                Logger.verbose("VideoSendActivity", "btn_flashlight");
                toggleFlashlight();
                break;
            case R.id.tv_zoom:
                // Levels 0 to 9 jump to 20 and show 2x; any level from 10 up, such as 15 after a
                // pinch, returns to 0 and shows 1x.
                if(zoomLevel/10 == 0){
                    zoomLevel = 20;
                    setZoom(zoomLevel);
                    zoomView.setText("2x");
                }else{
                    zoomLevel = 0;
                    setZoom(zoomLevel);
                    zoomView.setText("1x");
                }
                break;
            case R.id.thumbnail: {
                Intent intent = new Intent().setClass(this, PhotoesViewActivity.class);
                intent.putExtra("view", 1);
                intent.putExtra("filepath", MediaReader.findLatestCover(this));
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityHelper.setupStatusBar(this);

        // Registered here and unregistered in onDestroy; the @Subscribe methods below receive
        // strings, thumbnails and status events on the main thread.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_video_send);
        // onCreate already runs on the main thread, so runOnUiThread runs this at once and every
        // view is bound before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                surfaceView = findViewById(R.id.surface_view);
                // The surface callbacks that start and stop the stream are registered here.
                surfaceView.getHolder().addCallback(WddCameraSendActivity.this);
                realtimeInfoView = findViewById(R.id.tv_show_realtime);

                zoomView = findViewById(R.id.tv_zoom);
                zoomView.setOnClickListener(WddCameraSendActivity.this);

                exitButton = findViewById(R.id.iv_exit);
                exitButton.setOnClickListener(WddCameraSendActivity.this);

                Logger.debug("VideoSendActivity", "initView screenW:"+GApplication.screenWidth
                        + " screenH:"+GApplication.screenHeight);

                shutterButton = findViewById(R.id.shutter_button);
                shutterButton.setOnShutterButtonListener(WddCameraSendActivity.this);
                recordButton = findViewById(R.id.btn_record);
                recordTimer = findViewById(R.id.record_time);
                // Each tick flips the record dot's alpha, so the dot blinks while the timer runs.
                recordTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        if(recordButton.getAlpha() == 0f){
                            recordButton.setAlpha(1f);
                        }else{
                            recordButton.setAlpha(0f);
                        }
                    }
                });

                focusView = findViewById(R.id.focusImageView);

                cameraSwitchButton = findViewById(R.id.btn_camera_switch);
                cameraSwitchButton.setOnClickListener(WddCameraSendActivity.this);
                flashlightButton = findViewById(R.id.btn_flashlight);
                flashlightButton.setOnClickListener(WddCameraSendActivity.this);

                cameraScroller = findViewById(R.id.camera_scroller);
                cameraScroller.scrollToNeighbors();
                thumbnailView = findViewById(R.id.thumbnail);
                thumbnailView.setOnClickListener(WddCameraSendActivity.this);
                // The loaded thumbnail is shown first; refreshThumbnail may then replace it with a
                // local jpg, or clear it without storage permission.
                Bitmap loadBmp = MediaReader.getInstance().loadThumbnail(WddCameraSendActivity.this);
                thumbnailView.setImageBitmap(loadBmp);
                refreshThumbnail();

                // Null when the activity is launched without OpenInfo; surfaceCreated then falls
                // back to codec 10 and resolution 40.
                openInfo = (TimingInfo) getIntent().getSerializableExtra("OpenInfo");
                if(openInfo != null){
                    Logger.info("VideoSendActivity","send codecType:"+openInfo.codecTime
                            +" resoType:"+openInfo.rsoTime);
                }

                streamer = new TextureCamera(WddCameraSendActivity.this);
                cameraHelper = new CameraHelper(WddCameraSendActivity.this);
                cameraHelper.focusListener = new CameraHelper.FocusListener() {
                    @Override
                    public void onFocusRequest() {
                        // The helper's focus request targets the screen center and goes through
                        // focusAt with no delay.
                        final int centerX = GApplication.screenWidth / 2;
                        final int centerY = GApplication.screenHeight / 2;
                        Logger.debug("VideoSendActivity","setCameraFocusListener");
                        focusAt(centerX, centerY, false);
                    }
                };


                showRealtimeInfo = AppUtils.debugMode;
                Logger.info("VideoSendActivity","show realtime info:"+showRealtimeInfo);
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Tells the peer this side closed, using code 1111, the same code that makes onString
        // finish this activity.
        String msg = CountReport.getInstance().buildCodeJson(1111);
        rtc.commSendString(msg, msg.length());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileRecordEvent(Thumbnail evt){
        // Only id 301 is handled; other thumbnail events are ignored.
        if(evt.id == 301){
            Bitmap bmp = evt.thumbnail;
            thumbnailView.setImageBitmap(bmp);

            // Saving as lastnail.jpg makes refreshThumbnail pick this image on the next start. The
            // thumbnail is offered to the remote (1321, fetched from port 19889) only when the
            // save succeeds.
            String thumbPath = FileUtils.getLocalnailDirPath() + "/lastnail.jpg";
            boolean ret = BitmapUtil.saveBitmap(bmp, thumbPath, 100);
            if(ret){
                Logger.info("VideoSendActivity","save thumbnail path:"+thumbPath + " size:"+bmp.getByteCount()
                        + " w:"+bmp.getWidth() + " h:"+ bmp.getHeight());
                // The offer carries the saved path, the event's name, a length of 0 and the file
                // server port.
                String nail = CountReport.getInstance().buildJson(1321, TransferInfo.getInstance().buildJson(thumbPath, evt.name, 0L, 19889));
                Logger.info("VideoSendActivity","send thumbnail result:"
                        + rtc.commSendString(nail, nail.length()));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileStatusEvent(RecordInfo evt){
        // evt.width is switched on as a code; 101 and 51 raise toasts only when showRealtimeInfo
        // is set, and other values are ignored.
        switch (evt.width){
            case 101:
                if(showRealtimeInfo){
                    Toast.makeText(this, "nail:"+ evt.label+" size:"+evt.ratio, Toast.LENGTH_SHORT).show();
                }
                break;
            case 51:
                if(showRealtimeInfo){
                    Toast.makeText(this, "send end.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusEvent(ImageInfo evt){
        if(showRealtimeInfo){
            if(openInfo != null){
                // Shows the codec, the encoded size and evt.left divided by 1000 with integer
                // division, so 45999 shows 45; only codecTime 10 is labelled avc.
                realtimeInfoView.setText((openInfo.codecTime == 10 ? "avc " : "hevc ")
                        + videoWidth+"x"+videoHeight+" rtt:"+evt.left/1000);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onString(String str){
        if(str == null)return;
        // CountReport is a shared instance; code, and content for 1191, are read from it right
        // after this string is parsed.
        CountReport.getInstance().parseJson(str);
        switch (CountReport.getInstance().code){
            case 1111://远端要求关闭
                finish();
                break;
            case 1121://本地拍照
                takePicture();
                break;
            case 1131://接收开始录像状态通知
                if(streamer != null) {
                    // Acts only in record mode and when not already recording, so a repeated start
                    // message is ignored.
                    if (captureMode == 0 && !recording) {
                        startRecording();
                    }
                }
                break;
            case 1133://接收结束录像状态通知
                if(streamer != null) {
                    if (captureMode == 0 && recording) {
                        stopRecording();
                        Logger.debug("VideoSendActivity", "onShutterButtonClick stop");
                    }
                }
                break;
            case 1141://闪光灯状态切换
                toggleFlashlight();
                break;
            case 1151://相机对焦
                // The shared ViewRect is created on first use and reused by later focus messages.
                if (ViewRect.instance == null) {
                    ViewRect.instance = new ViewRect();
                }
                ViewRect focus = ViewRect.instance;
                focus.parseJson(str);
                // optInt gives 0 for missing keys. If the JSON does not parse, the shared rect
                // keeps its previous coordinates and those are focused instead.
                int x = focus.x;
                int y = focus.y;
                Logger.warn("VideoSendActivity", "onTouchEvent x:" + x + " y:" + y);
                focusAt(x, y, true);
                break;
            case 1161://相机缩放
                ReportInfo zoom = ReportInfo.getInstance();
                zoom.parseJson(str);
                // The peer's key is taken as the zoom step as received.
                zoomLevel = zoom.key;

                setZoom(zoomLevel);
                String text;
                // 20 shows 2x and 0 shows 1x; other levels show tens plus one, with the units as a
                // decimal. Example: 25 shows 3.5x, 7 shows 1.7x, 30 shows 4x, and any level in the
                // nineties shows 10x with the units dropped.
                if(zoomLevel == 20){
                    zoomView.setText("2x");
                }else if(zoomLevel == 0){
                    zoomView.setText("1x");
                }else{
                    final int tens = zoomLevel / 10;
                    int units = zoomLevel % 10;
                    if(units > 0 && tens != 9){
                        text = "."+units;
                    }else{
                        text = "";
                    }
                    zoomView.setText((tens+1) + text + "x");
                }
                break;
            case 1171://相机切换
                switchCamera();
                break;
            case 1181://切换拍照模式
                ReportInfo mode = ReportInfo.getInstance();
                mode.parseJson(str);
                int requested = mode.key;
                // Moves one scroll per message whatever the gap; in photo mode (1) a request of 0
                // scrolls left once, and captureMode takes the index the scroller returns.
                if(requested > captureMode){
                    captureMode = cameraScroller.scrollRight();
                } else if (requested < captureMode) {
                    captureMode = cameraScroller.scrollLeft();
                }
                // Record mode shows the start or stop look depending on recording; photo mode
                // shows the shutter look.
                shutterButton.setBackground(getResources().getDrawable(captureMode == 0 ? (recording ?
                        R.drawable.camera_record_start : R.drawable.camera_record_stop) : R.drawable.camera_btn_takephoto));
                break;
            case 3001://beauty level 0..5
                ReportInfo beauty = ReportInfo.getInstance();
                beauty.parseJson(str);
                streamer.setBeautyLevel(beauty.key);
                break;
            case 3011://brightness: the viewer's progress - 80, scaled as the local camera scales it
                ReportInfo bright = ReportInfo.getInstance();
                bright.parseJson(str);
                // Example: a key of 160 gives 0.5 and a key of -80 gives -0.25.
                streamer.setBrightness(bright.key / 320.0f);
                break;
            case 3021://filter: the position in the viewer's filter list
                ReportInfo filter = ReportInfo.getInstance();
                filter.parseJson(str);
                streamer.setFilterType(filter.key);
                break;
            case 1191://申请文件名传输
                // The order matters. The payload sets the file name, and that name is checked
                // against the root dir before anything is opened. The file server on port 19889
                // is started once and then reused. Only after that is the 1192 reply with the file
                // info sent. A name outside the root ends the case with no reply.
                TransferInfo.getInstance().parseJson(CountReport.getInstance().content);
                String sendPath = resolveInRootDir(TransferInfo.getInstance().name);
                if(sendPath == null){
                    Logger.warn("VideoSendActivity", "file not in root dir:" + TransferInfo.getInstance().name);
                    break;
                }
                startFileServer();
                // File.length gives 0 for a file that does not exist, so the reply then reports a
                // size of 0.
                String msg = CountReport.getInstance().buildJson(1192, TransferInfo.getInstance().buildJson(sendPath,
                        TransferInfo.getInstance().name, new File(sendPath).length(), 19889));
                rtc.commSendString(msg, msg.length());

                if(showRealtimeInfo){
                    Toast.makeText(this,"filename:"+TransferInfo.getInstance().name,Toast.LENGTH_SHORT).show();
                }

                break;
            case 1501:
                // Each link is null-checked because a key frame request may arrive before
                // surfaceCreated has built the encoder.
                if(streamer != null){
                    if(streamer.rtpStream != null){
                        TextureEncoder encoder = streamer.rtpStream.session.encoder;
                        if(encoder.encoder != null){
                            Bundle sync = new Bundle();
                            // MediaCodec ignores the value; the key alone asks the encoder for a
                            // sync frame soon.
                            sync.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                            encoder.encoder.setParameters(sync);
                        }
                    }
                    if(showRealtimeInfo){
                        Toast.makeText(this, "flush", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking keeps ACTION_POINTER_DOWN recognisable whichever pointer index went down.
        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts as single-finger; only a second finger sets touchMode to
                // 1.
                touchMode = 0;
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                touchUpX = event.getX();
                touchUpY = event.getY();

                // A pinch gesture never swipes or taps, even after its second finger lifts,
                // because touchMode stays 1 until the next ACTION_DOWN.
                if(event.getPointerCount() < 2 && touchMode != 1){
                    // The finger moved left by more than 50 px: scroll to the next mode if the
                    // index is below 2. Example: down at 400 and up at 300 give 100 and scroll
                    // right.
                    if((touchDownX - touchUpX) > 50){//right
                        if(cameraScroller.getCurrentSelectedIndex() < 2){
                            captureMode = cameraScroller.scrollRight();
                            if(captureMode == 0){
                                shutterButton.setBackground(getResources().getDrawable(recording ? R.drawable.camera_record_start
                                        :R.drawable.camera_record_stop));
                            }else if(captureMode == 1){
                                shutterButton.setBackground(getResources().getDrawable(R.drawable.camera_btn_takephoto));
                            }
                            Logger.warn("VideoSendActivity", "mCameraScroller right index:"
                                    +captureMode);
                        }
                        break;
                    }

                    // The finger moved right by more than 50 px: scroll back if the index is above
                    // 0.
                    if((touchUpX - touchDownX) > 50){//left
                        if(cameraScroller.getCurrentSelectedIndex() > 0){
                            captureMode = cameraScroller.scrollLeft();
                            if(captureMode == 0){
                                shutterButton.setBackground(getResources().getDrawable(recording ? R.drawable.camera_record_start
                                        : R.drawable.camera_record_stop));
                            }else if(captureMode == 1){
                                shutterButton.setBackground(getResources().getDrawable(R.drawable.camera_btn_takephoto));
                            }
                            Logger.warn("VideoSendActivity", "mCameraScroller left index:"
                                    +captureMode);
                        }
                        break;
                    }

                    // Only horizontal movement is measured, so a vertical drag that moves under 5
                    // px across still focuses.
                    float absDiff = (touchDownX - touchUpX)>0?(touchDownX - touchUpX):(0-(touchDownX - touchUpX));
                    Logger.warn("VideoSendActivity", "onTouchEvent diff:"+absDiff);
                    if(touchMode != 1){
                        if(absDiff < 5){
                            Logger.warn("VideoSendActivity", "onTouchEvent x:" + event.getX() + " y:"+event.getY());
                            focusAt((int)event.getX(), (int)event.getY(), true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN://双指按下
                touchMode = 1;
                lastPinchDistance = spacing(event);
                break;
            case MotionEvent.ACTION_MOVE://移动
                if(touchMode == 1 && event.getPointerCount() >= 2){
                    float currentDistance = spacing(event);
                    // Each 10 px of spacing change is one zoom step, truncated toward zero.
                    // Example: spacing from 200 to 235 gives 3 and takes zoom 10 to 13; 200 to 208
                    // gives 0 and nothing changes.
                    int diff = (int) ((currentDistance - lastPinchDistance) / 10);
                    if (diff > 0 || diff < 0) {
                        int zoom = zoomLevel + diff;
                        // A step past maxZoom is dropped whole rather than clamped, so the zoom
                        // stays where it was. Below zero the value clamps to 0. maxZoom stays 0
                        // until surfaceCreated sets it.
                        if (zoom > maxZoom) {
                            zoom = zoomLevel;
                        }
                        if (zoom < 0) {
                            zoom = 0;
                        }
                        zoomLevel = zoom;
                        Logger.debug("VideoSendActivity", "zoom value:"+zoomLevel);
                        setZoom(zoomLevel);
                        lastPinchDistance = currentDistance;
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Codec 10, resolution 40 and bitrate 2,000,000 apply unless openInfo gives values in
        // range.
        int codecType = 10;
        int resoType = 40;
        int bitrate = 2000*1000;

        // rsoTime is used only from 10 to 50. For example, 20 selects 288x352 at 600,000, while a
        // null openInfo keeps 40, which is 720x1280 with the default 2,000,000.
        if(openInfo != null && openInfo.rsoTime <= 50 && openInfo.rsoTime >= 10){
            resoType = openInfo.rsoTime;
        }
        switch (resoType){
            case 10:
                videoWidth = 144;
                videoHeight = 176;
                bitrate = 300*1000;
                break;

            case 20:
                videoWidth = 288;
                videoHeight = 352;
                bitrate = 600*1000;
                break;

            case 30:
                videoWidth = 480;
                videoHeight = 640;
                bitrate = 1000*1000;
                break;

            case 40:
                videoWidth = 720;
                videoHeight = 1280;
                break;

            case 50:
                videoWidth = 1080;
                videoHeight = 1920;
                bitrate = 3000*1000;
                break;
        }

        // codecTime is used only from 10 to 20; outside that range codec 10 stays.
        if(openInfo != null && openInfo.codecTime<=20
                && openInfo.codecTime>=10)
            codecType = openInfo.codecTime;
        Logger.debug("VideoSendActivity","surfaceChanged width:"+videoWidth
                +" height:"+videoHeight+"codecType:"+codecType+" resoType:"+resoType
                +" local address:"+ BitmapUtil.getLocalAddress(this));
        // Started before the stream, so file requests can be served as soon as the surface exists.
        startFileServer();
        if(streamer != null) {
            // setupSurface comes first because it builds surfaceConfig, whose EGL context and
            // texture the send channel shares and through which camera() finds the camera.
            streamer.setupSurface(holder.getSurface(), videoWidth, videoHeight);
            // The RTP peer is whatever address rtc reports; both ends use port 19665.
            String addr = rtc.getRemoteAddr();
            StreamVideoTransport sendChannel = streamer.rtpStream = new StreamVideoTransport(this,
                    streamer.surfaceConfig.getEglContext(), streamer.surfaceConfig.textureId);
            // the encoder takes the camera's orientation
            sendChannel.updateTransform(camera().facing, camera().getCameraAngle(camera().facing));
            sendChannel.startRtp("0.0.0.0", 19665, addr, 19665, codecType);
            // Set up the encoder that feeds the send channel
            if(sendChannel.started) {
                // The encoder draws the preview's texture on its EGL context, so it is built after
                // setupSurface. Nothing is encoded when the send channel did not open.
                sendChannel.session.configure(codecType, 30, videoWidth, videoHeight, bitrate);
                Logger.debug("RealTimeCamera", "startStreamSend camera width:" + streamer.width
                        + " camera height:" + streamer.height + " codec width:" + videoWidth
                        + " codec height:" + videoHeight + " bitrate:" + bitrate);
                sendChannel.session.start();
                // Only a send channel that started is registered.
                StreamManager.getInstance().register(sendChannel);
            }
            // The camera helper's zoom levels run to 100; this bounds pinch zoom in onTouchEvent.
            maxZoom = 100;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if(streamer != null) {
            // The preview is released before the RTP stream stops; from here camera() returns
            // null, so the camera helpers do nothing until the next surfaceCreated.
            streamer.releaseSurface();
            streamer.stopRtpStream();
            Logger.verbose("VideoSendActivity", "RealTimeService surfaceDestroy");
        }

        // The port 19889 file server that onString starts for file requests is stopped together
        // with the surface. It starts again on the next 1191 request.
        if(fileServerStarted){
            rtc.actorFileServerRelease();
            fileServerStarted = false;
        }
    }
}
