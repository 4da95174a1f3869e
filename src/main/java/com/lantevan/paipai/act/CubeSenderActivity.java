/*
 * Runs the camera-sending screen, driven by JSON command strings and status objects that arrive
 * over EventBus. onCreate turns the "OpenInfo" TimingInfo extra into a video size, copies its
 * codec, resolution and congestion settings into CameraInfo.cache, builds the CubeCameraView and
 * only then registers for events. onString reads a numeric code from each message and dispatches
 * it to flash, camera switch, zoom, beauty, brightness, filter, recording, capture or exit actions
 * on senderUi. The other subscribers forward saved thumbnails through NativeVideoRtc and show
 * codec, size and round-trip figures. onDestroy releases the view, unregisters and sends a closing
 * code 1111 message.
 */
package com.lantevan.paipai.act;

import app.common.util.BitmapUtil;
import app.crash.Logger;
import app.sensor.orientation.CameraInfo;
import app.camera.model.ImageInfo;
import app.camera.model.RecordInfo;
import app.camera.model.Thumbnail;
import app.device.info.CountReport;
import app.device.info.ReportInfo;
import app.device.info.TimingInfo;
import app.device.info.TransferInfo;
import app.device.info.ViewRect;
import app.media.scan.FileUtils;
import app.camera.cube.CubeCameraView;
import app.camera.cube.PreviewRestarter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lantevan.modtrunk.medialib.NativeVideoRtc;
import com.lantevan.paipai.GApplication;
import com.lantevan.paipai.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CubeSenderActivity extends Activity {
    /**
     * Created in onCreate and used by every event handler, so it must exist before EventBus
     * registration.
     */
    public CubeCameraView senderUi;
    public TimingInfo timingInfo;
    public RelativeLayout videoLayout;
    /**
     * Stays 0 unless onCreate maps a listed resolution type; height is stored as the larger value,
     * e.g. type 40 gives 720 wide by 1280 high. onNetStatusEvent prints both.
     */
    public int videoWidth = 0, videoHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Without this extra the size stays 0x0 and CameraInfo.cache keeps whatever values it
        // already held.
        timingInfo = (TimingInfo) getIntent().getSerializableExtra("OpenInfo");
        if (timingInfo != null) {
            // out-of-range resolution types fall back to 720p
            int resoType = timingInfo.rsoTime > 50 || timingInfo.rsoTime < 10 ? 40 : timingInfo.rsoTime;
            // A value inside 10..50 that is not a multiple of 10, such as 25, matches no case and
            // leaves the size at 0x0.
            switch (resoType) {
                case 10:
                    videoWidth = 144;
                    videoHeight = 176;
                    break;
                case 20:
                    videoWidth = 288;
                    videoHeight = 352;
                    break;
                case 30:
                    videoWidth = 480;
                    videoHeight = 640;
                    break;
                case 40:
                    videoWidth = 720;
                    videoHeight = 1280;
                    break;
                case 50:
                    videoWidth = 1080;
                    videoHeight = 1920;
                    break;
            }

            // The raw rsoTime is cached, not the clamped resoType, so an input of 60 shows
            // 720x1280 here while the cache still holds 60.
            CameraInfo.cache.codecTime = timingInfo.codecTime;
            CameraInfo.cache.rsoTime = timingInfo.rsoTime;
            CameraInfo.cache.gccTime = timingInfo.gccTime;
            Logger.info("CubeSenderActivity", "send codecType:" + timingInfo.codecTime + " resoType:" + timingInfo.rsoTime + " ccType:" + timingInfo.gccTime);
        }

        setContentView(R.layout.activity_cube_glsurface);
        videoLayout = findViewById(R.id.cube_video);

        senderUi = new CubeCameraView(this, videoLayout, 1);
        senderUi.initView();

        // Registered last so no event can reach a handler before senderUi is built; onDestroy
        // undoes this.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onString(String string) {
        if (string == null) return;

        // CountReport is a shared instance whose fields each parseJson call overwrites, so the
        // code is copied into a final local before the Runnable reads it.
        CountReport countReport = CountReport.getInstance();
        countReport.parseJson(string);
        final int code = countReport.code;

        // The subscriber already runs on the main thread, so runOnUiThread executes this
        // immediately instead of posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    case 1141:
                        senderUi.cameraController.toggleFlashlight();
                        break;
                    case 1171: // switch camera
                        senderUi.switchCamera();
                        break;
                    // Cases that carry an argument parse the same string a second time with
                    // ReportInfo to read its key.
                    case 1181:
                        ReportInfo reportInfo = ReportInfo.getInstance();
                        reportInfo.parseJson(string);
                        senderUi.setShutterMode(reportInfo.key);
                        break;
                    case 1161:
                        ReportInfo zoomReport = ReportInfo.getInstance();
                        zoomReport.parseJson(string);
                        int zoomValue = zoomReport.key;
                        // The level returned by the zoom helper, not the raw key, goes to the
                        // camera controller, and the label is read afterwards.
                        int zoomLevel = senderUi.cameraGLView.getZoomUtil().setLevel(zoomValue);
                        senderUi.cameraController.setZoomLevel(zoomLevel);
                        senderUi.zoomText.setText(senderUi.cameraGLView.getZoomUtil().label);
                        Logger.debug("CubeSendAndLocalUI", "cameraZoom value:" + zoomValue);
                        break;
                    case 3001:
                        ReportInfo beautyReport = ReportInfo.getInstance();
                        beautyReport.parseJson(string);
                        senderUi.setBeautyLevel(beautyReport.key);
                        break;
                    case 3011:
                        ReportInfo brightnessReport = ReportInfo.getInstance();
                        brightnessReport.parseJson(string);
                        // The key is scaled to a fraction of 320. For example, a key of 160 gives
                        // a brightness of 0.5.
                        senderUi.setBrightness(brightnessReport.key / 320.0f);
                        break;
                    // The filter type is set on the view before the restarter is queued, so the GL
                    // thread sees the new value.
                    case 3021:
                        ReportInfo filterReport = ReportInfo.getInstance();
                        filterReport.parseJson(string);
                        int value = filterReport.key;
                        senderUi.filterType = value;
                        // apply the new filter on the GL thread
                        senderUi.cameraGLView.queueEvent(new PreviewRestarter(senderUi));
                        senderUi.cameraGLView.requestRender();
                        Logger.debug("CubeSendAndLocalUI", "setFilterType:" + value);
                        break;
                    case 1151:
                        ViewRect viewRect = ViewRect.instance;
                        if (viewRect == null)
                            viewRect = ViewRect.instance = new ViewRect();
                        viewRect.parseJson(string);
                        int nx = viewRect.x;
                        int ny = viewRect.y;

                        int viewWidth = GApplication.screenWidth;
                        int viewHeight = GApplication.realScreenHeight;
                        nx = nx * viewWidth / viewRect.width;
                        ny = ny * viewHeight / viewRect.height;
                        break;
                    case 1131://视频生成
                        senderUi.setRecordingState(true);
                        break;
                    case 1133: //完成
                        senderUi.setRecordingState(false);
                        break;
                    case 1121:
                        senderUi.requestCapture();
                        break;
                    // finish leads to onDestroy, which echoes code 1111 back to the peer.
                    case 1111:
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the camera view before unregistering; the exit message is built and sent after
        // both.
        senderUi.release();

        EventBus.getDefault().unregister(this);

        String strMsg = CountReport.getInstance().buildCodeJson(1111);
        // The send length is the string's char count, which can differ from its UTF-8 byte count
        // for non-ASCII text.
        NativeVideoRtc.getInstance().commSendString(strMsg, strMsg.length());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileChangeEvent(final Thumbnail thumbnail) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only thumbnails with id 301 are handled; any other id is ignored.
                if (thumbnail.id == 301) {
                    Bitmap bmp = thumbnail.thumbnail;
                    senderUi.thumbnailView.setImageBitmap(bmp);

                    // A fixed file name, so each new thumbnail overwrites the previous one.
                    String fileName = FileUtils.getLocalnailDirPath() + "/lastnail.jpg";

                    // The transfer command is sent only when the bitmap was written at quality
                    // 100; a failed save only skips the send, with nothing logged.
                    if (BitmapUtil.saveBitmap(bmp, fileName, 100)) {
                        Logger.info("CubeSenderActivity", "save thumbnail path:" + fileName + " size:" + bmp.getByteCount() + " w:" + bmp.getWidth() + " h:" + bmp.getHeight());
                        // The TransferInfo JSON is wrapped as the payload of a CountReport message
                        // with code 1321.
                        String command = TransferInfo.getInstance().buildJson(fileName, thumbnail.name, 0L, 19889);
                        command = CountReport.getInstance().buildJson(1321, command);
                        NativeVideoRtc.getInstance().commSendString(command, command.length());
                        Logger.info("CubeSenderActivity", "send thumbnail commnad filetitle:" + thumbnail.name);
                    }

                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileTransportEvent(final RecordInfo transInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (transInfo.x == 101) {
                    String filename = transInfo.label;
                    double ratio = transInfo.ratio;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetStatusEvent(final ImageInfo info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Integer division truncates, e.g. a left of 2500 shows as rtt:2.
                String rttString = " rtt:" + info.left/1000;
                // The bitrate line is added only when top is non-zero.
                if (info.top != 0) {
                    rttString += "\nbitrate:" + info.top;
                }
                // A codecTime of 10 is labelled avc, and any other value is labelled hevc. It is
                // the encoder's, from the cache, which onCreate fills only when OpenInfo is given.
                senderUi.realtimeText.setText((CameraInfo.cache.codecTime == 10 ? "avc ":"hevc ") + videoWidth + "x"
                        + videoHeight +  rttString);

            }
        });
    }
}
