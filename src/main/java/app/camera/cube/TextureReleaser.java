/*
 * Deletes the CubeCameraView's GL texture and marks it gone with -1; like any GLES20 call, it
 * needs a current GL context.
 */
package app.camera.cube;

import android.opengl.GLES20;

public class TextureReleaser implements Runnable {
    public final CubeCameraView owner;

    public TextureReleaser(CubeCameraView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int[] textureIds = {owner.textureId};
        GLES20.glDeleteTextures(1, textureIds, 0);
        owner.textureId = -1;
    }
}
