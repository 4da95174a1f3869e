/*
 * Rebuilds the CubeCameraView's filter renderer for its current filterType and passes that type to
 * the streamer's and local recorder's encoders. The old renderer is released and nulled first, so
 * the view never holds two.
 */
package app.camera.cube;

import app.video.filter.curve.FilterFactory;

public class PreviewRestarter implements Runnable {
    public final CubeCameraView owner;

    public PreviewRestarter(CubeCameraView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.filterRenderer != null) {
            owner.filterRenderer.release();
            owner.filterRenderer = null;
        }
        owner.filterRenderer = FilterFactory.create(owner.filterType);
        // A null from the factory leaves the view without a filter renderer and skips the preview
        // size update.
        if (owner.filterRenderer != null) {
            owner.filterRenderer.init();
            owner.updatePreviewSize();
        }
        if (owner.rtpStreamer != null) {
            final int update = owner.filterType;
            // The filter reaches an encoder only when this field equals 1; otherwise the encoder
            // keeps its previous value.
            if (1 == owner.rtpStreamer.trackIndex) {
                owner.rtpStreamer.encoder.setFilterType(update);
            }
        }
        if (owner.localRecorder != null) {
            final int update = owner.filterType;
            // As with the streamer, the recorder's encoder gets the type only when sessionRotation
            // is 1.
            if (1 == owner.localRecorder.sessionRotation) {
                owner.localRecorder.textureEncoder.setFilterType(update);
            }
        }
    }
}
