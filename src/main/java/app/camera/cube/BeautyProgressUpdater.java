/*
 * Pushes a new beauty level from the fragment's beauty seek bar into each live video path of the
 * fragment's TextureCamera, skipping any that is absent. Those paths are the preview renderer's
 * dispatcher, the recorder's session and the RTP stream's session.
 * CameraPreviewFragment.onProgressChanged posts it to the UI thread. Afterwards the bar is moved
 * to the same value when it is visible.
 */
package app.camera.cube;

import android.view.View;

import app.camera.texture.TextureCamera;
import app.media.render.CameraRenderer;

public class BeautyProgressUpdater implements Runnable {
    public final CameraPreviewFragment owner;
    public final int progress;

    @Override
    public void run() {
        // With no camera, only the seek bar is updated and the level is stored nowhere on the
        // camera side.
        if (owner.textureCamera != null) {
            TextureCamera camera = owner.textureCamera;
            // The beauty level is kept in beautyLevel, which surfaceChanged hands to a newly
            // created stream.
            camera.beautyLevel = progress;
            if (camera.surfaceConfig != null) {
                CameraRenderer renderer = camera.surfaceConfig.renderer;
                if (renderer.dispatcher != null) {
                    renderer.dispatcher.setBeautyLevel(camera.beautyLevel);
                }
            }
            if (camera.recorder != null) {
                // The recorder keeps the level in beautyLevel and the stream in rotation; both
                // reach their session through setBeautyLevel.
                camera.recorder.beautyLevel = camera.beautyLevel;
                if (camera.recorder.session != null) {
                    camera.recorder.session.setBeautyLevel(camera.recorder.beautyLevel);
                }
            }
            if (camera.rtpStream != null) {
                camera.rtpStream.rotation = camera.beautyLevel;
                if (camera.rtpStream.session != null) {
                    camera.rtpStream.session.setBeautyLevel(camera.rtpStream.rotation);
                }
            }
        }
        // A bar that is GONE or INVISIBLE is left untouched.
        if (owner.beautyBar.getVisibility() == View.VISIBLE) {
            owner.beautyBar.setProgress(progress);
        }
    }

    public BeautyProgressUpdater(CameraPreviewFragment owner, int progress) {
        this.owner = owner;
        this.progress = progress;
    }
}
