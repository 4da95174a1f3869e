package app.media.render;

import java.nio.FloatBuffer;

import app.camera.texture.render.RenderConstants;
import app.texture.encode.OesTextureRenderer;
import app.texture.encode.TextureEncoder;
import app.video.filter.curve.BaseFilter;
import app.video.filter.curve.FilterFactory;

/**
 * How one output draws the camera texture: beauty level and brightness, the filter, and the
 * picture's rotation and mirroring. The setters may be called from any thread; draw runs on the
 * output's GL thread. A running encoder (set by VideoSession) draws with the same beauty
 * renderer and coordinates and is told of filter changes.
 */
public class FrameDispatcher {
    public OesTextureRenderer beauty = new OesTextureRenderer();
    // the brightness value's key in the beauty renderer
    public int curve = beauty.key;
    public BaseFilter filter;
    public int filterType = 0;
    public boolean filterChanged = false;
    public FloatBuffer vertexBuffer = RenderConstants.toBuffer(RenderConstants.COORDS);
    public FloatBuffer textureBuffer = RenderConstants.toBuffer(RenderConstants.TEXTURE_COORDS);
    public int width = 1080;
    public int height = 1920;
    public TextureEncoder encoder;

    public void setBeautyLevel(int level) {
        beauty.setLevel(level);
    }

    public void setCurve(int curve, float value) {
        beauty.setValue(curve, value);
    }

    /**
     * Chooses the filter type (FilterFactory).
     */
    public void setFilterType(int type) {
        filterType = type;
        filterChanged = true;
        if (encoder != null) encoder.setFilterType(type);
    }

    public void dispatch(CameraFrame frame, boolean mirror) {
        textureBuffer.put(RenderConstants.getTransformMatrix(frame, mirror, false)).position(0);
    }

    public void draw(int textureId, float[] transform) {
        if (beauty.programId <= 0) {
            beauty.init();
            beauty.setOutputSize(width, height);
        }
        if (filterChanged) {
            filterChanged = false;
            if (filter != null) filter.release();
            filter = FilterFactory.create(filterType);
            if (filter != null) {
                filter.init();
                filter.setSize(width, height);
            }
        }
        beauty.transformMatrix = transform;
        if (filter == null) {
            beauty.draw(textureId, vertexBuffer, textureBuffer);
        } else {
            filter.draw(textureId, vertexBuffer, textureBuffer);
        }
    }

    public void release() {
        beauty.release();
        if (filter != null) filter.release();
        filter = null;
    }
}
