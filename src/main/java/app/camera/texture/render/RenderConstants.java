package app.camera.texture.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.media.render.CameraFrame;

/**
 * Full-screen quad coordinates, drawn as a triangle strip, and the texture coordinates for each
 * rotation of the camera picture.
 */
public class RenderConstants {
    public static final float[] COORDS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    public static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    static final float[] TEXTURE_90 = {1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f};
    static final float[] TEXTURE_180 = {1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f};
    static final float[] TEXTURE_270 = {0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f};

    /**
     * Texture coordinates for the quad, turned by the frame's rotation and then mirrored.
     */
    public static float[] getTransformMatrix(CameraFrame frame, boolean flipHorizontal, boolean flipVertical) {
        float[] coords;
        switch (frame) {
            case ROTATION_90: coords = TEXTURE_90.clone(); break;
            case ROTATION_180: coords = TEXTURE_180.clone(); break;
            case ROTATION_270: coords = TEXTURE_270.clone(); break;
            default: coords = TEXTURE_COORDS.clone(); break;
        }
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) coords[i] = 1f - coords[i];
            if (flipVertical) coords[i + 1] = 1f - coords[i + 1];
        }
        return coords;
    }

    public static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
