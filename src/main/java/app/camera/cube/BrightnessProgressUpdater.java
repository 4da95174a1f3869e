/*
 * Turns brightness seek bar progress into a curve offset and applies it to the preview, recorder
 * and RTP dispatchers, skipping any that is absent. It then mirrors the value on the bar if the
 * bar is visible. Unlike the beauty level, the curve value is not stored on the camera, so a
 * stream or recorder built later gets nothing from this task.
 */
package app.camera.cube;

import android.view.View;

import app.camera.texture.TextureCamera;
import app.media.render.CameraRenderer;
import app.media.render.FrameDispatcher;

public class BrightnessProgressUpdater implements Runnable {
    public final CameraPreviewFragment owner;
    public final int progress;

    public BrightnessProgressUpdater(CameraPreviewFragment owner, int progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (owner.textureCamera != null) {
            TextureCamera camera = owner.textureCamera;
            // Offset from the default in steps of 1/320, with float division. Progress 160 above
            // brightnessDefault gives 0.5, progress equal to it gives 0, and progress below it
            // gives a negative value.
            float curveValue = (progress - owner.brightnessDefault) / 320.0F;
            if (camera.surfaceConfig != null) {
                CameraRenderer render = camera.surfaceConfig.renderer;
                if (render.dispatcher != null) {
                    FrameDispatcher dispatcher = render.dispatcher;
                    // The dispatcher's current curve is passed back in, so only the value changes.
                    dispatcher.setCurve(dispatcher.curve, curveValue);
                }
            }
            if (camera.recorder != null) {
                if (camera.recorder.session != null) {
                    FrameDispatcher dispatcher = camera.recorder.session.dispatcher;
                    if (dispatcher != null) {
                        dispatcher.setCurve(dispatcher.curve, curveValue);
                    }
                }
            }
            if (camera.rtpStream != null) {
                if (camera.rtpStream.session != null) {
                    FrameDispatcher dispatcher = camera.rtpStream.session.dispatcher;
                    if (dispatcher != null) {
                        dispatcher.setCurve(dispatcher.curve, curveValue);
                    }
                }
            }
        }
        if (owner.brightnessBar.getVisibility() == View.VISIBLE) {
            owner.brightnessBar.setProgress(progress);
        }
    }
}
