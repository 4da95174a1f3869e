/*
 * Draws camera frames onto a given Surface from a private HandlerThread with its own recordable
 * EGL context. The constructor builds the window surface, external texture and SurfaceTexture on
 * that thread and blocks until they exist, then opens the back camera through a CameraTwoHelper.
 * Each frame is drawn and swapped on that thread, then passed to frameListener, whose encoders can
 * share the context returned by getEglContext. release closes the camera first, then queues GL
 * teardown and ends the thread.
 */
package app.camera.helper;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.util.concurrent.CountDownLatch;

import app.media.render.CameraFrame;
import app.media.render.CameraRenderer;
import app.texture.encode.EglCore;
import app.texture.encode.WindowSurface;

/**
 * Shows the camera on a Surface: its own GL thread and EGL context draw each camera frame from an
 * external texture through the renderer, then hand the frame to frameListener (the encoders).
 */
public class CameraEglSurfaceView implements SurfaceTexture.OnFrameAvailableListener {
    public CameraRenderer renderer = new CameraRenderer();
    public CameraController backend;
    public int cameraId = CameraSession.CAMERA_BACK;
    public int textureId;
    public EglCore eglCore;
    public WindowSurface windowSurface;
    public SurfaceTexture surfaceTexture;
    public HandlerThread thread = new HandlerThread("CameraEglSurfaceView");
    public Handler handler;
    public SurfaceTexture.OnFrameAvailableListener frameListener;

    /**
     * Returns once the texture exists, with the camera being opened.
     */
    public CameraEglSurfaceView(Context context, final Surface surface, final int width, final int height) {
        thread.start();
        handler = new Handler(thread.getLooper());
        renderer.dispatcher.width = width;
        renderer.dispatcher.height = height;
        // The helper needs the SurfaceTexture made on the GL thread; countDown sits in finally so
        // the constructor never hangs if EGL setup throws.
        final CountDownLatch ready = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
                    windowSurface = new WindowSurface(eglCore, surface, false);
                    windowSurface.makeCurrent();
                    GLES20.glViewport(0, 0, width, height);
                    textureId = renderer.createTexture();
                    surfaceTexture = new SurfaceTexture(textureId);
                    // Passing the handler makes onFrameAvailable run on this thread, where the
                    // context is current.
                    surfaceTexture.setOnFrameAvailableListener(CameraEglSurfaceView.this, handler);
                } finally {
                    ready.countDown();
                }
            }
        });
        try {
            ready.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and goes on without waiting further.
            Thread.currentThread().interrupt();
        }
        CameraTwoHelper helper = new CameraTwoHelper(context);
        helper.surfaceTexture = surfaceTexture;
        backend = helper;
        renderer.dispatcher.dispatch(CameraFrame.fromAngle(backend.getCameraAngle(cameraId)), false);
        backend.selectCamera(cameraId);
    }

    public EGLContext getEglContext() {
        return eglCore.eglContext;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        renderer.drawFrame(texture, textureId);
        // The frame is presented before the listener encodes the same texture.
        EGL14.eglSwapBuffers(eglCore.eglDisplay, eglCore.eglSurface);
        if (frameListener != null) frameListener.onFrameAvailable(texture);
    }

    /**
     * Closes the camera, then tears down GL on its thread and ends the thread.
     */
    public void release() {
        backend.release();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted before quitSafely, which still runs messages already queued, so teardown
                // happens on the thread that owns the context.
                surfaceTexture.release();
                renderer.dispatcher.release();
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                EGL14.eglDestroySurface(eglCore.eglDisplay, eglCore.eglSurface);
                eglCore.release();
            }
        });
        thread.quitSafely();
    }
}
