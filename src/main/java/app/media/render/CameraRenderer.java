package app.media.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import app.video.filter.curve.BaseFilter;

/**
 * Draws the camera's frames on a GL thread through its dispatcher.
 */
public class CameraRenderer {
    public FrameDispatcher dispatcher = new FrameDispatcher();

    /**
     * A new external texture for the camera to fill; the current context must be set.
     */
    public int createTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ids[0]);
        BaseFilter.setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        return ids[0];
    }

    /**
     * Latches the newest camera frame into the texture and draws it.
     */
    public void drawFrame(SurfaceTexture surfaceTexture, int textureId) {
        surfaceTexture.updateTexImage();
        float[] transform = new float[16];
        surfaceTexture.getTransformMatrix(transform);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        dispatcher.draw(textureId, transform);
    }
}
