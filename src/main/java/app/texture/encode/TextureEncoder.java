/*
 * Runs a dedicated encoder thread with its own Looper that encodes frames from a shared OpenGL OES
 * texture to H.264 or HEVC through a MediaCodec input surface. Callers on other threads post
 * messages through startRecording, setTextureId, onFrameAvailable and stopRecording, and
 * EncoderHandler carries them out on the encoder thread, where the EGL core, window surface,
 * renderer, filter and codec are built and torn down. Each frame is drawn by the beauty renderer
 * or the selected filter into the codec's window surface, stamped with the SurfaceTexture time and
 * swapped, and drainEncoder hands the encoded output to the EncoderCallback in muxer. The lock,
 * ready and running fields coordinate thread start and exit; startRecording must come first so the
 * handler exists, and stopRecording drains to end of stream before the loop quits.
 */
package app.texture.encode;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLExt;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import app.media.stream.EncoderCallback;
import app.media.render.CameraFrame;
import app.camera.texture.render.RenderConstants;
import app.video.filter.curve.BaseFilter;
import app.video.filter.curve.FilterFactory;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * run is the thread body started by startRecording; because run clears running when its loop ends,
 * the same instance can record again later.
 */
public class TextureEncoder implements Runnable{
    private static final String TAG = "TextureEncoder";
    /**
     * Set under lock by startRecording before it spawns the thread, and cleared by run after the
     * loop exits, so only one encoder thread runs at a time.
     */
    public boolean running;
    /**
     * Created on the encoder thread inside run and set to null after the loop exits; the frame and
     * texture methods copy it under lock before use.
     */
    public volatile EncoderHandler handler;

    /**
     * These three are created by MSG_START_RECORDING and released by MSG_STOP_RECORDING, all bound
     * to the encoder thread's EGL context.
     */
    public EglCore eglCore;
    public OesTextureRenderer beautyRenderer;
    public WindowSurface windowSurface;

    /**
     * Set by the start message; setFilterType reads its size, so a recording must have been
     * started first.
     */
    public EncoderConfig config;
    public MediaCodec encoder;
    /**
     * The codec's input surface; the window surface draws into it, and it is released on stop
     * because the window surface is created with releaseSurface true.
     */
    public Surface inputSurface;
    public MediaCodec.BufferInfo bufferInfo;
    /**
     * OES texture name from the shared context, changed through MSG_TEXTURE_ID_CHANGE and read by
     * every frame draw.
     */
    public int textureId;
    /**
     * Both coordinate buffers are filled from RenderConstants.COORDS in startRecording;
     * updateRotation later overwrites textureBuffer with rotated coordinates.
     */
    public FloatBuffer textureBuffer;
    public FloatBuffer vertexBuffer;
    /**
     * Receives format changes and encoded samples from drainEncoder; when null, both are dropped.
     */
    public EncoderCallback muxer;

    /**
     * When non-null it draws each frame in place of beautyRenderer.
     */
    public BaseFilter filter;

    /**
     * True once run has created the handler; startRecording waits on lock until then, and
     * onFrameAvailable and setTextureId ignore calls while it is false.
     */
    public boolean ready;
    public Object lock = new Object();
    /**
     * Kept so the start and shared-context messages can recreate the filter; stop resets it to 0
     * only when a filter existed.
     */
    public int filterType = 0;

    /**
     * Only the reusable BufferInfo is made here; the thread, codec and EGL objects wait for
     * startRecording.
     */
    public TextureEncoder() {
        bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Needs beautyRenderer, which exists only between a start message and the following stop.
     */
    public void setBrightness(float level) {
        beautyRenderer.setValue(beautyRenderer.key, level);
        Log.d(TAG, "setBright " + level);
    }

    /**
     * Releases any current filter, builds one for type and sizes it and the renderer to the
     * recording size; config must already be set. The shared-context message calls it on the
     * encoder thread after the new surface is current. filterType is stored even when
     * FilterFactory returns null, so a later rebuild asks for the same type.
     */
    public void setFilterType(int type) {
        if(this.filter != null) {
            this.filter.release();
            this.filter = null;
        }
        this.filter = FilterFactory.create(type);
        if(filter != null) {
            filter.init();
            filter.width = this.config.width;
            filter.height = this.config.height;
            filter.setSize(this.config.width, this.config.height);
            if(beautyRenderer != null) {
                beautyRenderer.setOutputSize(this.config.width, this.config.height);
            }
        }
        this.filterType = type;
    }

    /**
     * Immutable settings sent with the start message: codec 20 selects HEVC and any other value
     * AVC, and sharedContext is the context the encoder's EGL core shares textures with.
     */
    public static class EncoderConfig {
        public final int codec;
        public final int width;
        public final int height;
        public final int bitrate;
        public final EGLContext sharedContext;

        public EncoderConfig(int codec, int width, int height, int bitrate, EGLContext sharedContext) {
            this.codec = codec;
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
            this.sharedContext = sharedContext;
        }

        @Override
        public String toString() {
            return "EncoderConfig: " + this.width + "x" + this.height + " @" + this.bitrate + " to '" + "" + "' ctxt=" + this.sharedContext;
        }
    }

    /**
     * Runs on the encoder thread's Looper and holds the encoder only weakly, so a message arriving
     * after the encoder is collected is logged and dropped.
     */
    public static class EncoderHandler extends Handler {
        /**
         * Frames carry their 64-bit timestamp split over arg1 and arg2 and the transform in obj;
         * texture ids go in arg1; configs and contexts go in obj.
         */
        private static final int MSG_START_RECORDING = 0;
        private static final int MSG_STOP_RECORDING = 1;
        private static final int MSG_FRAME_AVAILABLE = 2;
        private static final int MSG_TEXTURE_ID_CHANGE = 3;
        private static final int MSG_UPDATE_SHARED_CONTEXT = 4;
        private static final int MSG_QUIT = 5;

        public WeakReference<TextureEncoder> owner;

        public EncoderHandler(TextureEncoder encoder) {
            owner = new WeakReference<>(encoder);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;
            TextureEncoder encoder = this.owner.get();
            if (encoder == null) {
                Log.w(TAG, "EncoderHandler.handleMessage: encoder is null");
                return;
            }
            switch (what) {
                case MSG_START_RECORDING:
                    EncoderConfig config = (EncoderConfig)obj;
                    Log.d(TAG, "handleStartRecording " + config);
                    encoder.config = config;
                    // each recording rebases its timestamps on its own first output
                    encoder.startTimestamp = 0;
                    int codec = config.codec;
                    int width = config.width;
                    int height = config.height;
                    int bitRate = config.bitrate;
                    String mimeType = "video/avc";
                    // Codec 20 picks HEVC; 10 or any other value keeps AVC.
                    if(codec != 10) {
                        if (codec == 20) {
                            mimeType = "video/hevc";
                        }
                    }
                    MediaFormat outputFormat = MediaFormat.createVideoFormat(mimeType, width, height);
                    // COLOR_FormatSurface makes the codec take its input from createInputSurface
                    // instead of byte buffers.
                    outputFormat.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                    outputFormat.setInteger("bitrate", bitRate);
                    // Nominal 30 fps with a key frame every second.
                    outputFormat.setInteger("frame-rate", 30);
                    outputFormat.setInteger("i-frame-interval", 1);
                    // KEY_MAX_B_FRAMES exists from API 29; 0 keeps decode order equal to
                    // presentation order.
                    if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q){
                        outputFormat.setInteger(MediaFormat.KEY_MAX_B_FRAMES, 0);
                    }
                    int level;
                    // AVC uses High profile at level 4 only when width times height is exactly
                    // 2,073,600 (so 1920x1080 or 1080x1920), level 3.1 otherwise; e.g. 1280x720
                    // gives 921,600 and so 3.1.
                    if(mimeType.equals("video/avc")) {
                        outputFormat.setInteger("profile", MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
                        level = MediaCodecInfo.CodecProfileLevel.AVCLevel4;
                        if(width * height != 1920 * 1080) {
                            level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
                        }
                    } else {
                        outputFormat.setInteger("profile", MediaCodecInfo.CodecProfileLevel.HEVCProfileMain);
                        // HEVC keys on pixel count too: 101,376 (352x288) gives level 1, 307,200
                        // (640x480) level 2.1, 2,073,600 level 4, anything else 3.1.
                        switch (width * height) {
                            case 352*288:
                                level = MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel1;
                                break;
                            case 640*480:
                                level = MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel21;
                                break;
                            case 1920*1080:
                                level = MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel4;
                                break;
                            default:
                                level = MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel31;
                                break;
                        }
                    }
                    outputFormat.setInteger("level", level);
                    Log.e(TAG, "format: " + outputFormat);

                    // MediaCodec requires this order for surface input: configure, then
                    // createInputSurface, then start.
                    try {
                        encoder.encoder = MediaCodec.createEncoderByType(mimeType);
                        encoder.encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        encoder.inputSurface = encoder.encoder.createInputSurface();
                        encoder.encoder.start();
                    } catch (IOException ioe) {
                        // A codec that cannot be created ends the encoder thread with an unchecked
                        // exception.
                        throw new RuntimeException(ioe);
                    }
                    // The new context shares config.sharedContext so textureId can be sampled
                    // here; the window surface is made current before the renderer and filter are
                    // initialised, so their setup runs in this context.
                    encoder.eglCore = new EglCore(config.sharedContext, EglCore.FLAG_RECORDABLE);
                    encoder.windowSurface = new WindowSurface(encoder.eglCore, encoder.inputSurface, true);
                    encoder.windowSurface.makeCurrent();

                    if (encoder.beautyRenderer == null) {
                        encoder.beautyRenderer = new OesTextureRenderer();
                    }
                    encoder.beautyRenderer.init();
                    // The filter is built fresh from the stored filterType; a null result means
                    // frames go through beautyRenderer.
                    BaseFilter startFilter = encoder.filter = FilterFactory.create(encoder.filterType);
                    if(startFilter != null) {
                        startFilter.init();
                        startFilter.setSize(config.width, config.height);
                        startFilter.width = width;
                        startFilter.height = height;
                    }
                    break;
                case MSG_STOP_RECORDING:
                    Log.d(TAG, "handleStopRecording");
                    // Signals end of stream and blocks until the codec emits its last buffer, so
                    // every drawn frame reaches the muxer before the codec is stopped.
                    encoder.drainEncoder(true);
                    if (encoder.encoder != null) {
                        encoder.encoder.stop();
                        encoder.encoder.release();
                        encoder.encoder = null;
                    }
                    Log.d(TAG, "releasing encoder objects");
                    // Each object is released and its field nulled, so a frame message queued
                    // after this finds no window surface and is skipped.
                    WindowSurface surface = encoder.windowSurface;
                    if(surface != null) {
                        // Destroy the EGL surface, then let go of the encoder's input surface
                        EglCore surfaceCore = surface.eglCore;
                        EGL14.eglDestroySurface(surfaceCore.eglDisplay, surfaceCore.eglSurface);
                        surfaceCore.eglSurface = EGL14.EGL_NO_SURFACE;
                        if (surface.surface != null) {
                            if (surface.releaseSurface) {
                                surface.surface.release();
                            }
                            surface.surface = null;
                        }
                        encoder.windowSurface = null;
                    }
                    OesTextureRenderer renderer = encoder.beautyRenderer;
                    if(renderer != null) {
                        renderer.release();
                        encoder.beautyRenderer = null;
                    }
                    BaseFilter filter = encoder.filter;
                    if(filter != null) {
                        filter.release();
                        encoder.filter = null;
                        encoder.filterType = 0;
                    }
                    // The EGL core goes last, after the surface, renderer and filter that used its
                    // context.
                    EglCore core = encoder.eglCore;
                    if(core != null) {
                        core.release();
                        encoder.eglCore = null;
                    }
                    break;
                case MSG_FRAME_AVAILABLE:
                    // A frame queued before start or between stop and quit has no surface to draw on
                    if (encoder.windowSurface == null) {
                        break;
                    }
                    // Rebuilds the 64-bit nanosecond timestamp: arg1 holds the high 32 bits and
                    // arg2 the low 32, masked so its sign does not spread; e.g. arg1 1 and arg2 -1
                    // give 0x1FFFFFFFF.
                    long ts = ((long) msg.arg1 << 32) | ((long) msg.arg2 & 0xffffffffL);
                    float[] tr = (float[])obj;
                    Log.d(TAG, "handleFrameAvailable tr=" + tr);
                    // The SurfaceTexture transform copied in onFrameAvailable is applied by the
                    // renderer for this draw.
                    encoder.beautyRenderer.transformMatrix = tr;

                    if(encoder.filter == null) {
                        encoder.beautyRenderer.draw(encoder.textureId, encoder.vertexBuffer, encoder.textureBuffer);
                    } else {
                        encoder.filter.draw(encoder.textureId, encoder.vertexBuffer, encoder.textureBuffer);
                    }
                    // Draining before the swap collects output of earlier frames without waiting;
                    // this frame's data comes out on a later drain or the final end-of-stream
                    // drain.
                    encoder.drainEncoder(false);
                    EglCore frameCore = encoder.windowSurface.eglCore;
                    // The presentation time is set before swapBuffers submits the frame, and the
                    // codec reports it back in microseconds as presentationTimeUs.
                    EGLExt.eglPresentationTimeANDROID(frameCore.eglDisplay, frameCore.eglSurface, ts);
                    if (!EGL14.eglSwapBuffers(frameCore.eglDisplay, frameCore.eglSurface)) {
                        Log.d("EglSurfaceBase", "WARNING: swapBuffers() failed");
                    }
                    break;
                case MSG_TEXTURE_ID_CHANGE:
                    encoder.textureId = msg.arg1;
                    break;
                // Everything bound to the old context (EGL surface, renderer, filter, EglCore) is
                // torn down, then rebuilt on the same Surface under the new shared context.
                case MSG_UPDATE_SHARED_CONTEXT:
                    EGLContext sharedContext = (EGLContext)msg.obj;
                    Log.d(TAG, "handleUpdatedSharedContext " + sharedContext);
                    // Needs an active recording: windowSurface, beautyRenderer and eglCore are
                    // used without null checks.
                    EglCore oldCore = encoder.windowSurface.eglCore;
                    EGL14.eglDestroySurface(oldCore.eglDisplay, oldCore.eglSurface);
                    oldCore.eglSurface = EGL14.EGL_NO_SURFACE;
                    encoder.beautyRenderer.release();
                    if (encoder.filter != null) {
                        encoder.filter.release();
                        encoder.filter = null;
                    }
                    encoder.eglCore.release();
                    // The new core shares with the new context, so textures from that context can
                    // be sampled after the rebuild.
                    encoder.eglCore = new EglCore(sharedContext, EglCore.FLAG_RECORDABLE);
                    // Rebuild the window surface on the new context
                    WindowSurface current = encoder.windowSurface;
                    // Only a Surface-backed window can be recreated; stop nulls surface, so this
                    // also throws after a stop.
                    if (current.surface == null) {
                        throw new RuntimeException("not yet implemented for SurfaceTexture");
                    }
                    current.eglCore = encoder.eglCore;
                    current.createWindowSurface(current.surface);
                    encoder.windowSurface.makeCurrent();
                    encoder.beautyRenderer = new OesTextureRenderer();
                    encoder.beautyRenderer.init();
                    // Rebuilds the filter for the stored type and resizes the renderer; filterType
                    // survives because the filter field was cleared above without resetting it.
                    encoder.setFilterType(encoder.filterType);
                    break;
                case MSG_QUIT:
                    // Ends Looper.loop in run, which then clears ready, running and handler.
                    Looper.myLooper().quit();
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

    @Override
    public void run() {
        // The Looper must exist before the handler is made, and the handler before ready is
        // announced, so startRecording never sees ready with a null handler.
        Looper.prepare();
        synchronized (lock) {
            handler = new EncoderHandler(this);
            ready = true;
            lock.notify();
        }
        // Blocks here handling messages until MSG_QUIT.
        Looper.loop();

        Log.d(TAG, "Encoder thread exiting");
        synchronized (lock) {
            // Cleared after the loop ends so a later startRecording can spawn a new thread.
            ready = running = false;
            handler = null;
        }
    }

    /**
     * Forwards every encoded buffer the codec has ready to muxer. With endOfStream false it
     * returns at the first 12 ms timeout; with true it first signals end of input and keeps
     * polling until a buffer carries BUFFER_FLAG_END_OF_STREAM. Runs on the encoder thread, from
     * the frame and stop messages.
     */
    public void drainEncoder(boolean endOfStream) {
        Log.d(TAG, "drainEncoder(" + endOfStream + ")");
        if (endOfStream) {
            Log.d(TAG, "sending EOS to encoder");
            // With surface input this is how the stream ends; the codec then flags its last output
            // buffer.
            encoder.signalEndOfInputStream();
        }
        // The buffer array is fetched again whenever the codec reports
        // INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        while (true) {
            int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 12000L);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Without end of stream there is nothing more to wait for
                if (!endOfStream) {
                    break;
                }
                Log.d(TAG, "no output available, spinning to await EOS");
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = encoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The new output format holds the codec settings a muxer needs to add the video
                // track.
                MediaFormat newFormat = encoder.getOutputFormat();
                Log.d(TAG, "encoder output format changed: " + newFormat);
                if(muxer != null)
                    muxer.onVideoFormatChanged(newFormat);
            } else if (encoderStatus < 0) {
                // Other negative codes are logged and polling continues.
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                } else {
                    // The codec config is only logged here; a non-empty config buffer still goes
                    // to muxer below.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    }

                    // Empty buffers, such as a bare end-of-stream buffer, are released without
                    // being sent.
                    if (bufferInfo.size != 0) {
                        // Position and limit frame the valid bytes; e.g. offset 0 and size 500
                        // give position 0 and limit 500.
                        encodedData.position(bufferInfo.offset);
                        encodedData.limit(bufferInfo.offset + bufferInfo.size);
                        // The first non-empty output sets the base, reset to 0 by each start
                        // message; e.g. with base 5,000,000 us a frame at 5,033,333 us is sent as
                        // 33,333, and the first frame itself as 0.
                        if (0 == startTimestamp) {
                            startTimestamp = bufferInfo.presentationTimeUs;
                        }

                        if(muxer != null) {
                            // The subtraction changes the shared bufferInfo, so the log below
                            // shows the rebased time; without a muxer the time is left as the
                            // codec gave it.
                            bufferInfo.presentationTimeUs -= startTimestamp;
                            muxer.onVideoSampleData(encodedData, bufferInfo);
                        }

                        Log.d(TAG, "sent " + bufferInfo.size + " bytes to muxer, ts=" + bufferInfo.presentationTimeUs
                        + " flag:" + bufferInfo.flags);
                    }

                    // Every dequeued index goes back to the codec whether or not it was sent, or
                    // the codec would run out of output buffers.
                    encoder.releaseOutputBuffer(encoderStatus, false);
                    // At the end of stream both branches stop draining.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (!endOfStream) {
                            Log.w(TAG, "reached end of stream unexpectedly");
                            break;
                        } else {
                            Log.d(TAG, "end of stream reached");
                            break;
                        }
                    }
                }
            }
        }
    }

    public long startTimestamp = 0;

    /**
     * Called on the thread that delivers SurfaceTexture frames; it copies the transform and
     * timestamp there, as both describe the latest updateTexImage, then posts them to the encoder
     * thread.
     */
    public void onFrameAvailable(SurfaceTexture texture) {
        EncoderHandler handler;
        synchronized (lock) {
            if (!ready) {
                return;
            }
            // read under the lock, as the exiting encoder thread clears the field under it
            handler = this.handler;
        }

        // A new array per frame, because the queued message keeps it until the encoder thread
        // draws.
        float[] tr = new float[16];
        texture.getTransformMatrix(tr);
        long timeStamp = texture.getTimestamp();
        // A zero timestamp is dropped instead of being sent on to eglPresentationTimeANDROID.
        if(timeStamp == 0) {
            Log.w(TAG, "HEY: got SurfaceTexture with timestamp of zero");
            return;
        }

        // The timestamp is split over arg1 and arg2; e.g. 0x1FFFFFFFF gives arg1 1 and arg2 -1.
        handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_FRAME_AVAILABLE, (int)(timeStamp >> 32), (int)timeStamp, tr));
    }

    /**
     * Ignored while no encoder thread is ready; once sent, the id is applied in queue order with
     * the frame messages.
     */
    public void setTextureId(int textureId) {
        EncoderHandler handler;
        synchronized (lock) {
            if (!ready) {
                return;
            }
            handler = this.handler;
        }

        handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_TEXTURE_ID_CHANGE, textureId, 0, null));
    }

    /**
     * Fills the coordinate buffers, starts the encoder thread unless one is running, waits until
     * its handler exists, then posts the start message with config. A call while running still
     * refills the buffers but returns before posting, so its config is not used.
     */
    public void startRecording(EncoderConfig config) {
        Log.d(TAG, "Encoder: startRecording()");

        // textureBuffer is sized from COORDS as well, so updateRotation must supply an array no
        // longer than that.
        vertexBuffer = ByteBuffer.allocateDirect(RenderConstants.COORDS.length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(RenderConstants.COORDS).position(0);
        textureBuffer = ByteBuffer.allocateDirect(RenderConstants.COORDS.length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(RenderConstants.COORDS).position(0);

        synchronized (lock) {
            if (running) {
                Log.w(TAG, "Encoder thread already running");
                return;
            }
            running = true;
            new Thread(this, "TextureEncoder").start();

            // Waits in a loop because wait can return spuriously; an interrupt is swallowed and
            // the wait repeats.
            while (!ready) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                    // Ignore Error
                }
            }
        }

        // handler was set before ready became true, so it is present here.
        handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_START_RECORDING, config));
    }

    /**
     * Queues stop before quit, so the handler drains and releases everything before the Looper
     * exits; it needs the handler that startRecording created.
     */
    public void stopRecording() {
        handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_STOP_RECORDING));
        handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_QUIT));
    }

    /**
     * Like setBrightness, this needs beautyRenderer from an active recording.
     */
    public void setBeautyLevel(int level) {
        beautyRenderer.setLevel(level);
        Log.d(TAG, "setBeautyLevel " + level);
    }

    /**
     * Negative angles and angles not a multiple of 90 are returned unchanged and change nothing.
     * Needs textureBuffer from startRecording. The encoder thread reads the new coordinates on
     * its next draw.
     */
    public int updateRotation(int cameraId, int cameraAngle) {
        Log.d(TAG, "updateRotation cameraId:" + cameraId + " cameraAngle:" + cameraAngle + " begin.");
        if (cameraAngle < 0 || cameraAngle % 90 != 0) {
            return cameraAngle;
        }
        // Front cameras flip horizontally and all others vertically; the two flags are always
        // opposite.
        boolean flipHorizontal = (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);
        // E.g. angle 90 on the back camera: flipHorizontal is false, so the vertical flip is on,
        // and the coordinates come from CameraFrame.fromAngle(90).
        float[] buffer = RenderConstants.getTransformMatrix(CameraFrame.fromAngle(cameraAngle), flipHorizontal, !flipHorizontal);
        textureBuffer.put(buffer).position(0);
        Log.d(TAG, "updateRotation cameraId:" + cameraId + " cameraAngle:" + cameraAngle + " end.");
        return cameraAngle;
    }
}
