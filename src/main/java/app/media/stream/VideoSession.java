package app.media.stream;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.SystemClock;

import app.media.render.CameraFrame;
import app.media.render.FrameDispatcher;
import app.texture.encode.TextureEncoder;

/**
 * Encodes the camera texture: a TextureEncoder on the shared EGL context draws each frame with the
 * dispatcher's settings and hands the output to the transport.
 */
public class VideoSession {
    public Context context;
    public int textureId;
    public EGLContext eglContext;
    public EncoderCallback transport;
    public boolean enabled;
    public FrameDispatcher dispatcher = new FrameDispatcher();
    public TextureEncoder encoder = new TextureEncoder();
    public TextureEncoder.EncoderConfig config;

    public VideoSession(Context context, int textureId) {
        this.context = context;
        this.textureId = textureId;
    }

    public void setOrientation(int angle) {
        dispatcher.dispatch(CameraFrame.fromAngle(angle), false);
    }

    /**
     * Sets the beauty level, 0..5.
     */
    public void setBeautyLevel(int level) {
        dispatcher.setBeautyLevel(level);
    }

    public void configure(int codec, int fps, int width, int height, int bitrate) {
        config = new TextureEncoder.EncoderConfig(codec, width, height, bitrate, eglContext);
    }

    public void start() {
        // the encoder draws with the dispatcher's beauty renderer, filter type and coordinates
        encoder.beautyRenderer = dispatcher.beauty;
        encoder.filterType = dispatcher.filterType;
        encoder.muxer = transport;
        encoder.startRecording(config);
        encoder.vertexBuffer = dispatcher.vertexBuffer;
        encoder.textureBuffer = dispatcher.textureBuffer;
        // the texture the encoder draws
        encoder.setTextureId(textureId);
        dispatcher.encoder = encoder;
    }

    public void onFrame(SurfaceTexture surfaceTexture) {
        if (enabled) encoder.onFrameAvailable(surfaceTexture);
    }

    public void stop() {
        dispatcher.encoder = null;
        stopAndWait(encoder);
    }

    /**
     * Stops the encoder and waits up to a second for it to drain its last frames.
     */
    public static void stopAndWait(TextureEncoder encoder) {
        if (encoder.handler == null) return;
        encoder.stopRecording();
        for (int i = 0; i < 100; i++) {
            synchronized (encoder.lock) {
                if (!encoder.running) return;
            }
            SystemClock.sleep(10);
        }
    }
}
