/*
 * Runs a camera screen on a GLSurfaceView that draws only on request. Each new camera frame on the
 * SurfaceTexture asks for a render, and onDrawFrame draws it through the renderer with the current
 * filter. When a photo was asked for, it then reads the drawn pixels back and saves them, and it
 * hands the same texture to the stream and recording encoders. onSurfaceCreated makes the external
 * texture, gives it to the camera helper and opens the camera, and onSurfaceChanged sizes the
 * renderer. UI callbacks either change fields that the GL thread reads on its next frame or queue
 * work onto that thread, and capture results return to the main thread through messageHandler.
 */
package app.camera.cube;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.lantevan.modtrunk.media.khronos.cube.GestureGLSurfaceView;
import com.lantevan.modtrunk.medialib.NativeVideoRtc;
import com.lantevan.paipai.R;

import org.greenrobot.eventbus.EventBus;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.camera.helper.CameraSession;
import app.camera.helper.CameraTwoHelper;
import app.camera.model.Thumbnail;
import app.common.util.BitmapUtil;
import app.crash.Logger;
import app.gallery.adapter.FilterAdapter;
import app.media.render.CameraFrame;
import app.media.render.CameraRenderer;
import app.media.scan.ContextHandler;
import app.media.stream.VideoSession;
import app.sensor.orientation.CameraInfo;
import app.sensor.orientation.OrientationSensor;
import app.texture.encode.OesTextureRenderer;
import app.texture.encode.TextureEncoder;
import app.texture.encode.TextureMuxerRecorder;
import app.texture.encode.TextureVideoStream;
import app.video.filter.curve.BaseFilter;
import app.video.filter.curve.FilterFactory;

/**
 * The camera screen drawn in a GLSurfaceView: preview with filter and beauty, photos read back
 * from the picture, MP4 recording, and in layoutMode 1 the RTP stream and file server for the
 * peer. GL work runs on the view's thread.
 */
public class CubeCameraView extends CameraLayoutBase implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {
    public GestureGLSurfaceView cameraGLView;
    public CameraTwoHelper cameraController;
    public CameraRenderer renderer = new CameraRenderer();
    public CameraMessageHandler messageHandler;
    public SurfaceTexture surfaceTexture;
    public BaseFilter filterRenderer;
    /**
     * Index passed to FilterFactory.create; read when the surface is created and copied into each
     * encoder when it starts.
     */
    public int filterType = 0;
    /**
     * -1 until onSurfaceCreated makes the external texture; the preview draws from this id and
     * each encoder is bound to it.
     */
    public int textureId = -1;
    /**
     * Set by onSurfaceChanged; while it is still 0, readPicture returns null and the photo fails.
     */
    public int glWidth;
    public int glHeight;
    public TextureVideoStream rtpStreamer;
    public TextureMuxerRecorder localRecorder;
    /**
     * Set on the UI thread by requestCapture and cleared on the GL thread in onDrawFrame, hence
     * volatile; one request gives one photo.
     */
    public volatile boolean captureRequested = false;
    /**
     * Written on the GL thread before the result message is sent, then read by handleCaptureResult
     * as the thumbnail name.
     */
    public String capturePath;
    public NativeVideoRtc rtc = NativeVideoRtc.getInstance();

    public CubeCameraView(Activity activity, View rootView, int layoutMode) {
        super(activity, rootView, layoutMode);
    }

    /**
     * Stores the type, queues a PreviewRestarter onto the GL thread and requests a render, so the
     * change is drawn even when no camera frame arrives.
     */
    public FilterAdapter.OnFilterSelectedListener filterListener = new FilterAdapter.OnFilterSelectedListener() {
        @Override
        public void onFilterSelected(int type) {
            filterType = type;
            cameraGLView.queueEvent(new PreviewRestarter(CubeCameraView.this));
            cameraGLView.requestRender();
        }
    };

    public void initView() {
        cameraController = new CameraTwoHelper(activity);
        // Bound to the main looper, so results posted from the GL thread in onDrawFrame are
        // handled on the UI thread.
        messageHandler = new CameraMessageHandler(Looper.getMainLooper(), this);
        cameraGLView = rootView.findViewById(R.id.glsurfaceview_camera);
        // GLSurfaceView accepts the client version only before setRenderer and the render mode
        // only after it, so these calls must stay in this order.
        cameraGLView.setEGLContextClientVersion(2);
        cameraGLView.setRenderer(this);
        cameraGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        cameraGLView.setGestureListener(this);
        initLayout(filterListener);
        setShutterMode(pageIndex);
    }

    @Override
    public void onSurfaceLayout(int width, int height) {
        // A layout size can arrive before initView has found the view.
        if (cameraGLView == null) return;
        cameraGLView.getLayoutParams().width = width;
        cameraGLView.getLayoutParams().height = height;
        cameraGLView.requestLayout();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread each time its EGL context is made, so the texture, the
        // SurfaceTexture and the filter are rebuilt with that context.
        textureId = renderer.createTexture();
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        cameraController.surfaceTexture = surfaceTexture;
        cameraController.selectCamera(cameraController.facing);
        filterRenderer = FilterFactory.create(filterType);
        if (filterRenderer != null) filterRenderer.init();
        // In the stream layout the stream starts once, here, because its encoder shares the EGL
        // context that is current on this thread.
        if (layoutMode == CameraInfo.LAYOUT_STREAM && rtpStreamer == null) startStream(EGL14.eglGetCurrentContext());
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        glWidth = width;
        glHeight = height;
        GLES20.glViewport(0, 0, width, height);
        updatePreviewSize();
    }

    public void updatePreviewSize() {
        renderer.dispatcher.width = glWidth;
        renderer.dispatcher.height = glHeight;
        renderer.dispatcher.beauty.setOutputSize(glWidth, glHeight);
        if (filterRenderer != null) filterRenderer.setSize(glWidth, glHeight);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Set on every frame, so a filter replaced on the GL thread is drawn at once.
        renderer.dispatcher.filter = filterRenderer;
        renderer.drawFrame(surfaceTexture, textureId);
        // Checked after drawing, on the GL thread where the context is current, so readPicture
        // reads back the frame just drawn.
        if (captureRequested) {
            captureRequested = false;
            Bitmap picture = readPicture();
            // A null path, like a null picture, counts as a failure and skips saveBitmap.
            capturePath = ContextHandler.createFilePath(1, "");
            boolean saved = picture != null && capturePath != null && BitmapUtil.saveBitmap(picture, capturePath, 100);
            // Code 8 with the bitmap or 18 with null, the codes handleCaptureResult reads, posted
            // to the main-thread handler.
            messageHandler.obtainMessage(saved ? 8 : 18, saved ? picture : null).sendToTarget();
        }
        // Encoders are fed after the preview is drawn; the stream is fed only while its streaming
        // flag is set.
        if (rtpStreamer != null && rtpStreamer.streaming) rtpStreamer.encoder.onFrameAvailable(surfaceTexture);
        if (localRecorder != null) localRecorder.textureEncoder.onFrameAvailable(surfaceTexture);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        cameraGLView.requestRender();
    }

    // the drawn picture, upright; GL rows start at the bottom
    Bitmap readPicture() {
        if (glWidth <= 0 || glHeight <= 0) return null;
        // Four bytes per RGBA pixel: a 1080x1920 surface needs 8,294,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(glWidth * glHeight * 4);
        GLES20.glReadPixels(0, 0, glWidth, glHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap bitmap = Bitmap.createBitmap(glWidth, glHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        Matrix flip = new Matrix();
        // A y scale of -1, applied by createBitmap, reverses the row order of the copied buffer.
        flip.preScale(1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, glWidth, glHeight, flip, false);
    }

    public void requestCapture() {
        // The render request makes onDrawFrame run and see the flag even if the camera sends no
        // frame.
        captureRequested = true;
        cameraGLView.requestRender();
    }

    /**
     * 8: a photo was saved (bitmap), shown and announced as Thumbnail 301; 18: it failed.
     */
    public void handleCaptureResult(int what, Bitmap bitmap) {
        if (what != 8 || bitmap == null) {
            Logger.error("CubeCameraView", "capture failed");
            return;
        }
        thumbnailView.setImageBitmap(bitmap);
        Thumbnail thumbnail = new Thumbnail();
        thumbnail.id = 301;
        thumbnail.thumbnail = bitmap;
        thumbnail.name = capturePath;
        EventBus.getDefault().post(thumbnail);
    }

    /**
     * Sends the picture to the peer over RTP at the view's size, and serves files to it.
     */
    void startStream(EGLContext context) {
        TextureVideoStream stream = new TextureVideoStream();
        stream.encoder.muxer = stream;
        // 2,000,000 bit/s with the cached codec, sharing the passed GL context and the preview
        // texture.
        startEncoder(stream.encoder, CameraInfo.cache.codecTime, 2000000, context);
        stream.cameraId = cameraController.facing;
        stream.cameraAngle = cameraController.getCameraAngle(stream.cameraId);
        // the sender's flag, at 10 fps and no resolution level
        rtc.rtpBindCreate("0.0.0.0", 19665, 0xa0000 | 10);
        rtc.rtpRecvStart(null);
        rtc.rtpRemoteConnect(rtc.getRemoteAddr(), 19665);
        rtc.actorFileServerCreate("0.0.0.0", 19889);
        // The flag and the field are set last, so onDrawFrame, which checks both, feeds frames
        // only once setup is done; the rotation listener is removed again in release.
        stream.streaming = true;
        stream.trackIndex = 1;
        OrientationSensor.getInstance().addRotationListener(stream);
        rtpStreamer = stream;
    }

    void startEncoder(TextureEncoder encoder, int codec, int bitrate, EGLContext context) {
        // The encoder gets its own beauty renderer at the preview's current level and the filter
        // type as it is now. Later beauty and brightness changes reach it only through
        // setBeautyLevel and setBrightness.
        encoder.beautyRenderer = new OesTextureRenderer();
        encoder.beautyRenderer.setLevel(renderer.dispatcher.beauty.level);
        encoder.filterType = filterType;
        encoder.startRecording(new TextureEncoder.EncoderConfig(codec, glWidth, glHeight, bitrate, context));
        encoder.setTextureId(textureId);
    }

    public void setRecordingState(boolean recording) {
        if (recording && localRecorder == null) {
            final TextureMuxerRecorder recorder = new TextureMuxerRecorder(ContextHandler.createFilePath(2, ""));
            // a file that could not be opened records nothing, and the screen stays off recording
            if (recorder.muxer == null) return;
            recorder.textureEncoder.muxer = recorder;
            // The encoder start is queued to the GL thread so it shares the current EGL context.
            // localRecorder is set only there, so onDrawFrame feeds it from the next frame on.
            cameraGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Three bits per pixel: 1080x1920 gives 6,220,800 bit/s.
                    startEncoder(recorder.textureEncoder, 10, glWidth * glHeight * 3, EGL14.eglGetCurrentContext());
                    // setBeautyLevel and setBrightness pass changes to this recorder only once
                    // this is 1, which is after its encoder has started.
                    recorder.sessionRotation = 1;
                    localRecorder = recorder;
                }
            });
        } else if (!recording && localRecorder != null) {
            // The field is cleared before stopping, so onDrawFrame stops feeding the encoder that
            // stopAndWait drains.
            TextureMuxerRecorder recorder = localRecorder;
            localRecorder = null;
            VideoSession.stopAndWait(recorder.textureEncoder);
            if (recorder.muxer != null) {
                if (recorder.muxerStarted) recorder.muxer.stop();
                recorder.muxer.release();
            }
        }
        // Also runs when nothing changed, so the screen shows the requested state.
        setRecordStatus(recording);
    }

    public void switchCamera() {
        rotateAnimator.start();
        // Any id other than back counts as front and switches to back.
        int cameraId = cameraController.facing == CameraSession.CAMERA_BACK ? CameraSession.CAMERA_FRONT : CameraSession.CAMERA_BACK;
        int angle = cameraController.getCameraAngle(cameraId);
        // Before the camera opens, the renderer gets its angle and a mirror flag that is true only
        // for the front camera.
        renderer.dispatcher.dispatch(CameraFrame.fromAngle(angle), cameraId == CameraSession.CAMERA_FRONT);
        cameraController.selectCamera(cameraId);
        if (rtpStreamer != null) {
            rtpStreamer.cameraId = cameraId;
            rtpStreamer.cameraAngle = angle;
        }
    }

    // beauty level 0..5
    public void setBeautyLevel(int level) {
        renderer.dispatcher.setBeautyLevel(level);
        // The stream and the recorder get the level only once each has set its flag to 1 on start.
        if (rtpStreamer != null && rtpStreamer.trackIndex == 1) rtpStreamer.encoder.setBeautyLevel(level);
        if (localRecorder != null && localRecorder.sessionRotation == 1) localRecorder.textureEncoder.setBeautyLevel(level);
    }

    // brightness offset, -0.25..0.25
    public void setBrightness(float value) {
        renderer.dispatcher.setCurve(renderer.dispatcher.curve, value);
        if (rtpStreamer != null && rtpStreamer.trackIndex == 1) rtpStreamer.encoder.setBrightness(value);
        if (localRecorder != null && localRecorder.sessionRotation == 1) localRecorder.textureEncoder.setBrightness(value);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_shutter:
                // In capture mode the shutter takes a photo; otherwise it starts recording when
                // none runs, or stops the one running.
                if (currentMode == modeCapture) {
                    requestCapture();
                } else {
                    setRecordingState(localRecorder == null);
                }
                break;
            case R.id.btn_camera_switch:
                switchCamera();
                break;
            case R.id.btn_flashlight:
                cameraController.toggleFlashlight();
                break;
            case R.id.iv_exit:
                activity.finish();
                break;
            case R.id.btn_camera_filter:
                toggleFilterList(true);
                break;
            case R.id.btn_camera_closefilter:
                toggleFilterList(false);
                break;
            case R.id.btn_camera_beauty:
                showOnly(beautyBar, brightnessBar);
                break;
            case R.id.btn_camera_bright:
                showOnly(brightnessBar, beautyBar);
                break;
        }
    }

    // toggles one slider and hides the other
    void showOnly(SeekBar bar, SeekBar other) {
        // Hides the other slider first; a GONE bar turns VISIBLE, and a VISIBLE or INVISIBLE bar
        // turns GONE.
        other.setVisibility(View.GONE);
        bar.setVisibility(bar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == brightnessBar) {
            // 80 steps above brightnessDefault give 80 / 320 = 0.25, and 80 below give -0.25.
            setBrightness((progress - brightnessDefault) / 320.0f);
        } else if (seekBar == beautyBar) {
            setBeautyLevel(progress);
        }
    }

    @Override
    public void onZoom(int level, String label) {
        cameraController.setZoomLevel(level);
        zoomText.setText(label);
    }

    @Override
    public void onCameraIndexChanged(int index) {
        // initView passes pageIndex to setShutterMode, so a rebuilt screen returns to this page.
        setShutterMode(index);
        pageIndex = index;
    }

    public void release() {
        // Recording is drained first, then the stream's listener, encoder, RTP and file server go,
        // and the camera closes before the texture is freed on the GL thread.
        setRecordingState(false);
        if (rtpStreamer != null) {
            OrientationSensor.getInstance().removeRotationListener(rtpStreamer);
            VideoSession.stopAndWait(rtpStreamer.encoder);
            rtc.rtpBindDestroy();
            rtc.actorFileServerRelease();
            rtpStreamer = null;
        }
        cameraController.release();
        cameraGLView.queueEvent(new TextureReleaser(this));
    }
}
