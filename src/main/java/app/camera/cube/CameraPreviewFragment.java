/*
 * Drives the camera screen by routing the GestureSurfaceView's surface callbacks and gestures to a
 * TextureCamera. Button clicks and seek bar changes become camera, recording, capture and settings
 * actions, and in the stream layout it starts an RTP video stream to the address NativeVideoRtc
 * reports. surfaceChanged does the one-time setup of surface, stream and file server and sets
 * renderStarted. surfaceDestroyed tears that down and clears textureCamera, which makes the next
 * surfaceChanged build everything again. Filter, beauty, brightness and recording changes are
 * wrapped in Runnable tasks posted to the UI thread, and those tasks read textureCamera and this
 * class's fields.
 */
package app.camera.cube;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.opengl.GLES20;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.lantevan.modtrunk.media.khronos.cube.GestureSurfaceView;
import com.lantevan.modtrunk.medialib.NativeVideoRtc;
import com.lantevan.paipai.R;
import com.lantevan.paipai.act.PhotoesViewActivity;

import app.camera.settings.BackClickListener;
import app.camera.settings.CameraSettingsFragment;
import app.camera.helper.CameraController;
import app.camera.helper.CameraEglSurfaceView;
import app.camera.helper.CameraListener;
import app.camera.helper.CameraSession;
import app.camera.helper.CameraTwoHelper;
import app.camera.helper.Viewport;
import app.sensor.orientation.CameraInfo;
import app.core.lib.camera.helper.info.StreamManager;
import app.crash.Logger;
import app.camera.texture.TextureCamera;
import app.gallery.adapter.FilterAdapter;
import app.media.render.CameraFrame;
import app.media.render.CameraRenderer;
import app.media.render.FrameDispatcher;
import app.media.stream.StreamVideoTransport;
import app.media.stream.VideoSession;
import app.video.codec.ScreenInfo;
import app.media.scan.ContextHandler;
import app.media.scan.MediaReader;
import app.device.info.ReportInfo;

public class CameraPreviewFragment extends CameraLayoutBase implements
        BackClickListener, SurfaceHolder.Callback, CameraListener {

    public GestureSurfaceView surfaceView;
    /**
     * Recording state as last set by setRecording; the shutter toggles it in every mode except
     * capture.
     */
    public boolean mRecording = false;
    /**
     * Size picked from CameraInfo in surfaceChanged; the camera surface is set up with this size,
     * not the view's size.
     */
    public int camPreviewWidth;
    public int camPreviewHeight;
    /**
     * Frame rate handed to the RTP stream and packed into its flags in surfaceChanged; startRender
     * overwrites this default.
     */
    public int fps = 10;
    /**
     * Filter position chosen in the filter list; ZoomApplier copies it onto the camera.
     */
    public int filterType = 0;
    /**
     * Created here in the constructor, set to null by surfaceDestroyed and recreated by the next
     * surfaceChanged; the posted tasks read it on the UI thread.
     */
    public TextureCamera textureCamera;
    /**
     * Set after the first full setup and never reset in this class; the null textureCamera left by
     * surfaceDestroyed is what sends surfaceChanged through setup again.
     */
    public boolean renderStarted = false;
    public NativeVideoRtc rtc = NativeVideoRtc.getInstance();

    /**
     * Registers this object as the surface view's gesture listener and holder callback, so swipes
     * and surface lifecycle events arrive here.
     */
    public CameraPreviewFragment(Activity activity, View rootView, int mode) {
        super(activity, rootView, mode);
        surfaceView = rootView.findViewById(R.id.glsurfaceview_camera);
        surfaceView.setGestureListener(this);
        surfaceView.getHolder().addCallback(this);
        textureCamera = new TextureCamera(activity);
        Logger.error("CubeSendCameraSurf", "CubeSendCameraSurf 1");
    }

    @Override
    public void onCameraIndexChanged(int which) {
        // sendCameraIndex works from the argument, so pageIndex is stored only after the report
        // goes out.
        sendCameraIndex(which);
        pageIndex = which;
    }

    @Override
    public void onCameraCharacteristics(int width, int height, CameraCharacteristics characteristics) {

    }

    public void onStateChanged(int state) {

    }

    @Override
    public void onZoom(int level, String label) {
        // The level goes to the controller's setZoomLevel. Before the surface is set up there is
        // no controller, and only the label changes.
        CameraEglSurfaceView surface = textureCamera.surfaceConfig;
        CameraController controller = surface == null ? null : surface.backend;
        if (controller != null)
            controller.setZoomLevel(level);
        zoomText.setText(label);
        Logger.warn("CubeSendCameraSurf", "onZoomUpdate value:" + level);
    }

    @Override
    public void onInfoUpdate(Viewport vp) {

    }

    /**
     * Builds the layout with filterListener so filter picks reach this class. The frame rate then
     * comes from the cache: a cached 15 is kept, while 25 or 5 become 10. The shutter mode follows
     * the current pageIndex.
     */
    public void startRender() {
        initLayout(filterListener);
        fps = CameraInfo.cache.gccTime;
        if (fps > 20 || fps < 10) {
            fps = 10;
        }
        setShutterMode(pageIndex);
        Logger.debug("CubeSendCameraSurf", "startRender");
    }

    /**
     * Pops the back stack down to and including the entry added by the settings button, but only
     * while that fragment is attached.
     */
    @Override
    public void onBack() {
        String tag = CameraSettingsFragment.class.getSimpleName();
        Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
        if (f != null && f.isAdded()) {
            activity.getFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; ids not listed are ignored.
        switch (view.getId()) {
            case R.id.thumbnail:
                final Intent intent = new Intent().setClass(activity, PhotoesViewActivity.class);
                intent.putExtra("view", 1);
                // The viewer opens on the newest cover MediaReader finds, with view mode 1.
                intent.putExtra("filepath", MediaReader.findLatestCover(activity));
                activity.startActivity(intent);
                break;
            case R.id.btn_shutter:
                // Without storage permission, the request goes out with the button id as request
                // code and this click does nothing else, so the shutter must be pressed again.
                if (PermissionChecker.PERMISSION_DENIED == PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            view.getId());
                    return;
                }
                // In capture mode the shutter takes a picture; in every other mode it toggles
                // recording.
                if (currentMode == modeCapture) {
                    requestCapture();
                } else {
                    setRecording(!mRecording);
                }
                break;
            case R.id.iv_exit:
                activity.finish();
                break;
            case R.id.btn_setting:
                CameraSettingsFragment fragment = new CameraSettingsFragment();
                fragment.backListener = this;
                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                // The settings fragment replaces the content of cube_video and is tagged with its
                // class name, which is the tag onBack looks up.
                transaction.replace(R.id.cube_video, fragment, CameraSettingsFragment.class.getSimpleName());
                transaction.addToBackStack(CameraSettingsFragment.class.getSimpleName());
                transaction.commit();
                break;
            case R.id.btn_camera_switch:
                switchCamera();
                break;
            case R.id.btn_flashlight:
                // The flashlight toggles only once the surface and its controller exist.
                CameraEglSurfaceView surface = textureCamera.surfaceConfig;
                CameraController controller = surface == null ? null : surface.backend;
                if (controller != null) {
                    controller.toggleFlashlight();
                }
                break;
            case R.id.btn_camera_filter:
                toggleFilterList(true);
                break;
            case R.id.btn_camera_closefilter:
                toggleFilterList(false);
                break;
            case R.id.tv_zoom:
                // The gesture view's zoom value goes through setZoom, which forwards it to
                // setZoomLevel.
                int zoomValue = surfaceView.getZoomUtil().toggleZoom();
                setZoom(zoomValue);
                zoomText.setText(surfaceView.getZoomUtil().label);
                Logger.debug("CubeSendCameraSurf", "cameraZoom ZoomTimes:" + zoomValue);
                break;
            case R.id.btn_camera_beauty:
                // Opening one adjustment bar hides the other, so at most one is visible. Any state
                // other than GONE, including INVISIBLE, toggles to GONE.
                if (brightnessBar.getVisibility() == View.VISIBLE) {
                    brightnessBar.setVisibility(View.GONE);
                }
                beautyBar.setVisibility(beautyBar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
            case R.id.btn_camera_bright:
                if (beautyBar.getVisibility() == View.VISIBLE) {
                    beautyBar.setVisibility(View.GONE);
                }
                brightnessBar.setVisibility(brightnessBar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the brightness and beauty bars are handled; each change is posted as a task
        // carrying the progress value, and other seek bars are ignored.
        if (seekBar == brightnessBar) {
            activity.runOnUiThread(new BrightnessProgressUpdater(this, progress));
        } else if (seekBar == beautyBar) {
            activity.runOnUiThread(new BeautyProgressUpdater(this, progress));
        }
    }

    @Override
    public void onSurfaceLayout(final int width, final int height) {
        // The cast requires the view to sit in a RelativeLayout; the GL viewport is set to the
        // same size as the view.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        surfaceView.setLayoutParams(layoutParams);
        GLES20.glViewport(0, 0, width, height);
    }

    public void switchCamera() {
        // The animation runs even when no controller exists yet, and then nothing else happens.
        rotateAnimator.start();

        CameraEglSurfaceView surface = textureCamera.surfaceConfig;
        CameraController controller = surface == null ? null : surface.backend;
        if (controller != null) {
            // The cast requires the backend to be a CameraTwoHelper. Back switches to front, and
            // any other facing switches to back.
            int cameraId = ((CameraTwoHelper) controller).facing == CameraSession.CAMERA_BACK ? CameraSession.CAMERA_FRONT : CameraSession.CAMERA_BACK;
            CameraRenderer renderer = surface.renderer;
            CameraFrame frame = CameraFrame.fromAngle(surface.backend.getCameraAngle(cameraId));
            // Mirror is true for every cameraId except 1.
            boolean mirror = (cameraId ^ 1) != 0;
            FrameDispatcher dispatcher = renderer.dispatcher;
            if (dispatcher != null) {
                // The renderer gets the new frame and mirror flag before the camera is switched;
                // selectCamera closes the old camera and opens the new one on the helper's looper.
                dispatcher.dispatch(frame, mirror);
            }
            surface.backend.selectCamera(cameraId);
            // Stored on the surface so a later surfaceChanged reselects this camera.
            surface.cameraId = cameraId;
        }
    }

    public void setRecording(boolean record) {
        // The file path is fixed now, while the recording start or stop is posted (on the UI
        // thread it runs at once). The button, status and mRecording change immediately, to off
        // when the start recorded nothing, as into a file that can't be opened.
        activity.runOnUiThread(new RecordToggleTask(this, record, ContextHandler.createFilePath(2, "")));
        record = record && textureCamera.recorder != null;
        shutterButton.setBackground(activity.getResources().getDrawable(record ? R.drawable.camera_record_start : R.drawable.camera_icon_shutter));
        setRecordStatus(record);
        mRecording = record;
    }

    public void requestCapture() {
        // Asks the helper's session for a picture from the camera currently facing; nothing
        // happens before the surface has a controller.
        CameraEglSurfaceView surface = textureCamera.surfaceConfig;
        CameraController controller = surface == null ? null : surface.backend;
        if (controller != null) {
            CameraTwoHelper helper = (CameraTwoHelper) controller;
            helper.session.dispatch(CameraSession.TAKE_PICTURE, helper.facing, null);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.debug("CubeSendCameraSurf", "surfaceCreated");
    }

    /**
     * Every call first picks a size. The setup branch runs on the first call and again after
     * surfaceDestroyed; in between, calls only reselect the camera.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Size pSize;
        // Capture mode sizes the camera from the picture size and other modes from the preview
        // size, both for camera 0 against the screen size.
        if (modeCapture == currentMode) {
            CameraInfo cameraInfo = CameraInfo.getInstance(activity);
            pSize = cameraInfo.getPictureSize(0, ScreenInfo.getScreenSize(cameraInfo.context));
        } else {
            CameraInfo cameraInfo = CameraInfo.getInstance(activity);
            pSize = cameraInfo.getPreviewSize(0, ScreenInfo.getScreenSize(cameraInfo.context));
        }
        // Without a size nothing is set up and renderStarted stays false, so the next call tries
        // again.
        if (pSize == null) {
            Logger.error("CubeSendCameraSurf", "error preSize is null.");
            return;
        }
        camPreviewWidth = pSize.getWidth();
        camPreviewHeight = pSize.getHeight();
        // After the first setup, later changes only reselect the camera in use.
        if (renderStarted && textureCamera != null) {
            // A stored front id stays front; any other id selects the back camera.
            int facing = CameraSession.CAMERA_FRONT == textureCamera.surfaceConfig.cameraId ? CameraSession.CAMERA_FRONT : CameraSession.CAMERA_BACK;
            CameraEglSurfaceView surface = textureCamera.surfaceConfig;
            CameraController controller = surface == null ? null : surface.backend;
            if (controller != null)
                controller.selectCamera(facing);
        } else {
            if (textureCamera == null) {
                textureCamera = new TextureCamera(activity);
            }
            textureCamera.setupSurface(holder.getSurface(), camPreviewWidth, camPreviewHeight);
            // Only the stream layout starts RTP and the file server; other layouts just set up the
            // surface.
            if (layoutMode == CameraInfo.LAYOUT_STREAM) {
                // A cached quality outside 10 to 50 becomes 40. A value inside that range but not
                // a multiple of ten, such as 25, matches no case and keeps the 1280x720, 2000000
                // defaults.
                int quality = CameraInfo.cache.rsoTime;
                if (quality > 50 || quality < 10) {
                    quality = 40;
                }
                int widthRes = 1280, heightRes = 720;
                int bitrate = 2000000;
                switch (quality) {
                    case 10:
                        widthRes = 176;
                        heightRes = 144;
                        bitrate = 300000;
                        break;
                    case 20:
                        widthRes = 352;
                        heightRes = 288;
                        bitrate = 600000;
                        break;
                    case 30:
                        widthRes = 640;
                        heightRes = 480;
                        bitrate = 1000000;
                        break;
                    case 40:
                        widthRes = 1280;
                        heightRes = 720;
                        bitrate = 2000000;
                        break;
                    case 50:
                        widthRes = 1920;
                        heightRes = 1080;
                        bitrate = 3000000;
                        break;
                }
                // The address NativeVideoRtc reports becomes the RTP peer.
                String remoteAddr = rtc.getRemoteAddr();
                TextureCamera camera = textureCamera;
                int frameRate = fps;
                // Any earlier stream is stopped before rtpStream is overwritten.
                camera.stopRtpStream();
                // The new stream gets the surface's EGL context and texture id, the same texture
                // the surface renders from.
                StreamVideoTransport stream = camera.rtpStream = new StreamVideoTransport(camera.context,
                        camera.surfaceConfig.getEglContext(), camera.surfaceConfig.textureId);
                CameraController controller = camera.surfaceConfig.backend;
                int cameraIndex = ((CameraTwoHelper) controller).facing;
                // Transform set from the current facing and that camera's angle.
                stream.updateTransform(cameraIndex, controller.getCameraAngle(cameraIndex));

                // hand the current filter type and beauty level over to the new stream
                stream = camera.rtpStream;
                VideoSession session = stream.session;
                // Filter and beauty reach the stream only when it built a session with a
                // dispatcher.
                if (session != null) {
                    FrameDispatcher dispatcher = session.dispatcher;
                    if (dispatcher != null) {
                        // camera.filterType holds the value ZoomApplier last stored, so a rebuilt
                        // stream keeps the chosen filter.
                        dispatcher.setFilterType(camera.filterType);
                    }
                }
                stream = camera.rtpStream;
                // beautyLevel holds the level written by BeautyProgressUpdater, so the new
                // session receives that level through setBeautyLevel.
                int beauty = stream.rotation = camera.beautyLevel;
                session = stream.session;
                if (session != null) {
                    session.setBeautyLevel(beauty);
                }

                stream = camera.rtpStream;
                // resolution level packed into the stream flags
                int pixels = heightRes * widthRes;
                int level;
                if (pixels == 307200) {
                    level = 30;
                } else if (pixels == 921600) {
                    level = 40;
                } else if (pixels == 2073600) {
                    level = 50;
                } else {
                    level = 0;
                }
                // Flags example: level 40 and frameRate 10 give (40 << 8) | 10 = 0x280A, ORed with
                // 0xa0000 to 0xA280A. At level 0 only the frame rate is ORed in. Local and remote
                // ports are both 19665.
                stream.startRtp("0.0.0.0", 19665, remoteAddr, 19665, (level > 0 ? level << 8 | frameRate : frameRate) | 0xa0000);
                // Configure, start and register run only if the RTP bind was made; otherwise
                // rtpStream stays assigned but never started.
                if (stream.started) {
                    // Codec comes from the cache, together with the clamped frame rate and the
                    // bitrate chosen above.
                    stream.session.configure(CameraInfo.cache.codecTime, frameRate, heightRes, widthRes, bitrate);
                    stream.session.start();
                    StreamManager.getInstance().register(stream);
                    Logger.error("StreamVideoTrans",
                            "startStreamSend codec width:" + heightRes + " codec height:" + widthRes + " bitrate:" + bitrate);
                }
                // In the stream layout the file server is created whether or not RTP started;
                // surfaceDestroyed releases it.
                rtc.actorFileServerCreate("0.0.0.0", 19889);
            }
            // Set in every layout, so later changes take the reselect branch until
            // surfaceDestroyed clears textureCamera.
            renderStarted = true;
        }
        Logger.debug("CubeSendCameraSurf", "surfaceChanged width:" + width + " height:" + height +
                " camPreviewWidth:" + camPreviewWidth + " camPreviewHeight:" +
                camPreviewHeight + " surfaceWidth:" + surfaceWidth + " surfaceHeight:" + surfaceHeight);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Teardown mirrors the stream-layout setup. With textureCamera null, the seek bar and
        // filter tasks skip camera work, and the next surfaceChanged creates a fresh camera.
        if (textureCamera != null) {
            textureCamera.releaseSurface();
            if (layoutMode == CameraInfo.LAYOUT_STREAM) {
                textureCamera.stopRtpStream();
                rtc.actorFileServerRelease();
            }
            textureCamera = null;
        }
        Logger.debug("CubeSendCameraSurf", "surfaceDestroyed");
    }

    /**
     * Updates the shutter mode. Outside the standalone layout, it then sends the index as a JSON
     * message built by ReportInfo, passing the string's character count as the length.
     */
    public void sendCameraIndex(int index) {
        setShutterMode(index);
        if (CameraInfo.LAYOUT_STANDALONE != layoutMode) {
            String sendCameraInfoJson = ReportInfo.getInstance().buildJson(1181, index);
            rtc.commSendString(sendCameraInfoJson, sendCameraInfoJson.length());
        }
    }

    /**
     * The value reaches the controller only once the surface is set up; before that it is dropped.
     */
    public void setZoom(int value) {
        CameraEglSurfaceView surface = textureCamera.surfaceConfig;
        CameraController controller = surface == null ? null : surface.backend;
        if (controller != null) {
            controller.setZoomLevel(value);
        }
    }

    /**
     * Swipe 1 moves pageIndex up and swipe 2 moves it down, kept within 0 to 2. From 2 a swipe of
     * 1 is ignored, and from 0 a swipe of 2 is ignored. Each accepted move goes through
     * sendCameraIndex.
     */
    @Override
    public void onSwipe(int index) {
        switch (index) {
            case 1:
                if (pageIndex >= 2)
                    return;
                pageIndex++;
                sendCameraIndex(pageIndex);
                Logger.warn("CubeSendCameraSurf", "mCameraScroller left index:" + pageIndex);
                break;
            case 2:
                if (pageIndex <= 0)
                    return;
                pageIndex--;
                sendCameraIndex(pageIndex);
                Logger.warn("CubeSendCameraSurf", "mCameraScroller right index:" + pageIndex);
                break;
            default:
                break;
        }
    }

    /**
     * The selected filter position is stored in filterType and applied by ZoomApplier on the
     * UI thread.
     */
    public FilterAdapter.OnFilterSelectedListener filterListener = new FilterAdapter.OnFilterSelectedListener() {
        @Override
        public void onFilterSelected(int position) {
            filterType = position;
            activity.runOnUiThread(new ZoomApplier(CameraPreviewFragment.this));
        }
    };

    public void setThumbnail(Bitmap capture) {
        // A null bitmap leaves the current thumbnail in place.
        if (capture == null) {
            Logger.error("CubeSendCameraSurf", "setThumbNail null.");
            return;
        }
        thumbnailView.setImageBitmap(capture);
        Logger.debug("CubeSendCameraSurf", "setThumbNail size:" + capture.getByteCount());
    }
}
