/*
 * Reads the fragment's filterType once and stores it on the TextureCamera before touching any
 * dispatcher. surfaceChanged hands camera.filterType to each newly built RTP stream. The
 * fragment's filterListener posts this task to the UI thread.
 */
package app.camera.cube;

import app.camera.texture.TextureCamera;
import app.media.render.CameraRenderer;
import app.media.stream.RecorderMuxer;
import app.media.stream.StreamVideoTransport;

/**
 * Applies the fragment's filter type to the preview, recorder and RTP dispatchers, each only
 * when present.
 */
public class ZoomApplier implements Runnable {
    public final CameraPreviewFragment owner;

    public ZoomApplier(CameraPreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Without a camera, the pick remains only in the fragment's filterType.
        if (owner.textureCamera == null) {
            return;
        }
        TextureCamera camera = owner.textureCamera;
        int filterType = owner.filterType;

        camera.filterType = filterType;

        if (camera.surfaceConfig != null) {
            CameraRenderer renderer = camera.surfaceConfig.renderer;
            if (renderer.dispatcher != null) {
                renderer.dispatcher.setFilterType(filterType);
            }
        }

        if (camera.recorder != null) {
            RecorderMuxer recorder = camera.recorder;
            // Both the session and its dispatcher must exist; a recorder without a session gets
            // nothing here.
            if (recorder.session != null
                    && recorder.session.dispatcher != null) {
                recorder.session.dispatcher.setFilterType(filterType);
            }
        }

        if (camera.rtpStream != null) {
            StreamVideoTransport rtpStream = camera.rtpStream;
            if (rtpStream.session != null
                    && rtpStream.session.dispatcher != null) {
                rtpStream.session.dispatcher.setFilterType(filterType);
            }
        }
    }
}
