package app.video.filter.curve;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * A GL ES 2 image filter drawing a 2D texture. Subclasses build the program in initProgram and
 * bind their extra textures around the draw. GL calls run on the thread of the current context;
 * runOnDraw queues work for the next draw there.
 */
public abstract class BaseFilter {
    public Context context;
    public FloatBuffer vertexBuffer;
    public FloatBuffer textureBuffer;
    public int programId;
    public int positionLocation;
    public int texCoordLocation;
    public int singleStepOffsetLocation;
    public int width;
    public int height;
    public final LinkedList<Runnable> pendingTasks = new LinkedList<>();

    public BaseFilter(Context context, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        this.context = context;
        this.vertexBuffer = vertexBuffer;
        this.textureBuffer = textureBuffer;
    }

    public abstract void initProgram();

    public void init() {
        initProgram();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        onOutputSizeChanged(width, height);
    }

    // one texel step, for the filters that sample neighbours
    public void onOutputSizeChanged(final float width, final float height) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(singleStepOffsetLocation, 1, new float[]{1.0f / width, 1.0f / height}, 0);
            }
        });
    }

    public void runOnDraw(Runnable task) {
        synchronized (pendingTasks) {
            pendingTasks.addLast(task);
        }
    }

    public void deleteProgram() {
        if (programId > 0) GLES20.glDeleteProgram(programId);
        programId = 0;
    }

    // binds the filter's own textures before the draw
    public void bindTextures() {
    }

    // unbinds them after the draw
    public void unbindTextures() {
    }

    public void releaseTextures() {
    }

    public void release() {
        releaseTextures();
        deleteProgram();
    }

    public void draw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (programId <= 0) return;
        GLES20.glUseProgram(programId);
        synchronized (pendingTasks) {
            while (!pendingTasks.isEmpty()) pendingTasks.removeFirst().run();
        }
        enableAttributes(positionLocation, texCoordLocation, vertexBuffer, textureBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "inputImageTexture"), 0);
        bindTextures();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        unbindTextures();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * A 256-wide lookup texture, each row the identity curve in every channel (the tree holds no
     * curve tables), or a 1x1 white texture for rows 0.
     */
    public static int createCurveTexture(int rows) {
        int width = rows == 0 ? 1 : 256;
        int height = Math.max(rows, 1);
        byte[] data = new byte[width * height * 4];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (rows == 0 ? 255 : (i / 4) % 256);
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        setTextureParameters(GLES20.GL_TEXTURE_2D);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));
        return ids[0];
    }

    /**
     * Points the shader's position and texture coordinate attributes at the quad buffers.
     */
    public static void enableAttributes(int positionLocation, int texCoordLocation, FloatBuffer vertexBuffer,
                                        FloatBuffer textureBuffer) {
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
    }

    // linear filtering, clamped at the edges
    public static void setTextureParameters(int target) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
