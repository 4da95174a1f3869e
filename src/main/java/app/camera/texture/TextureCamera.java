package app.camera.texture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import app.camera.helper.CameraEglSurfaceView;
import app.core.lib.camera.helper.info.StreamManager;
import app.media.render.FrameDispatcher;
import app.media.stream.AudioEncoderThread;
import app.media.stream.RecorderMuxer;
import app.media.stream.StreamVideoTransport;
import app.media.stream.VideoSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera picture on a surface plus what is made from it: the RTP stream and an MP4
 * recording, each encoding the same texture with the current filter and beauty level.
 */
public class TextureCamera implements SurfaceTexture.OnFrameAvailableListener {
    public Context context;
    public CameraEglSurfaceView surfaceConfig;
    public RecorderMuxer recorder;
    public StreamVideoTransport rtpStream;
    // beauty level 0..5
    public int beautyLevel;
    // filter type
    public int filterType;
    public int width;
    public int height;

    public TextureCamera(Context context) {
        this.context = context;
    }

    public void setupSurface(Surface surface, int width, int height) {
        this.width = width;
        this.height = height;
        surfaceConfig = new CameraEglSurfaceView(context, surface, width, height);
        surfaceConfig.frameListener = this;
        surfaceConfig.renderer.dispatcher.setFilterType(filterType);
        surfaceConfig.renderer.dispatcher.setBeautyLevel(beautyLevel);
    }

    /**
     * The dispatchers drawing now: the preview's, the recording's and the stream's.
     */
    public List<FrameDispatcher> dispatchers() {
        List<FrameDispatcher> all = new ArrayList<>();
        if (surfaceConfig != null) all.add(surfaceConfig.renderer.dispatcher);
        if (recorder != null) all.add(recorder.session.dispatcher);
        if (rtpStream != null) all.add(rtpStream.session.dispatcher);
        return all;
    }

    /**
     * Beauty level 0..5 on every output; kept for a preview or recording made later.
     */
    public void setBeautyLevel(int level) {
        beautyLevel = level;
        for (FrameDispatcher dispatcher : dispatchers()) dispatcher.setBeautyLevel(level);
    }

    /**
     * Brightness offset (the local camera's (progress - 80) / 320) on every output.
     */
    public void setBrightness(float value) {
        for (FrameDispatcher dispatcher : dispatchers()) dispatcher.setCurve(dispatcher.curve, value);
    }

    /**
     * Filter type (FilterFactory) on every output; kept for a preview or recording made later.
     */
    public void setFilterType(int type) {
        filterType = type;
        for (FrameDispatcher dispatcher : dispatchers()) dispatcher.setFilterType(type);
    }

    /**
     * Called on the GL thread after each preview frame.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        StreamVideoTransport stream = rtpStream;
        if (stream != null && stream.session != null) stream.session.onFrame(texture);
        RecorderMuxer muxer = recorder;
        if (muxer != null && muxer.session != null) muxer.session.onFrame(texture);
    }

    /**
     * Records the camera at the preview size (about 6 Mbit/s at 1080x1920) with the microphone.
     * False, recording nothing, without a surface or when the file can't be opened.
     */
    public boolean startRecording(String path) {
        if (surfaceConfig == null) return false;
        RecorderMuxer muxer = new RecorderMuxer(path);
        // a file that could not be opened records nothing: no encoder or microphone for it
        if (muxer.muxer == null) return false;
        muxer.eglContext = surfaceConfig.getEglContext();
        VideoSession session = muxer.session = new VideoSession(context, surfaceConfig.textureId);
        session.eglContext = muxer.eglContext;
        session.transport = muxer;
        session.enabled = true;
        session.dispatcher.setFilterType(filterType);
        session.setBeautyLevel(beautyLevel);
        session.configure(10, 30, width, height, width * height * 3);
        session.start();
        AudioEncoderThread audio = muxer.audioThread = new AudioEncoderThread();
        audio.callback = muxer;
        audio.initCodec("audio/mp4a-latm", 2, 44100, 16);
        audio.startCapture();
        recorder = muxer;
        return true;
    }

    /**
     * Drains both encoders, then closes the file.
     */
    public void stopRecording() {
        RecorderMuxer muxer = recorder;
        if (muxer == null) return;
        recorder = null;
        muxer.session.stop();
        muxer.audioThread.stopCapture();
        if (muxer.muxer != null) {
            if (muxer.muxerStarted) muxer.muxer.stop();
            muxer.muxer.release();
        }
    }

    public void stopRtpStream() {
        StreamVideoTransport stream = rtpStream;
        if (stream == null) return;
        rtpStream = null;
        StreamManager.getInstance().unregister(stream);
        stream.session.stop();
    }

    public void releaseSurface() {
        stopRecording();
        if (surfaceConfig != null) {
            surfaceConfig.release();
            surfaceConfig = null;
        }
    }
}
