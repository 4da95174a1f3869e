/*
 * Draws an external OES texture as a four-vertex triangle strip through a shader program built
 * from raw resources. Each draw feeds the program a transform matrix, a beauty level, a brightness
 * value and a sampling step. init must run on a current GL context before draw; until then, and
 * after release, programId is 0 and draw returns without drawing. The setters only store fields,
 * which draw reads into uniforms on its next call.
 */
package app.texture.encode;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import app.common.RawRes;
import app.common.util.BitmapUtil;
import app.core.App;
import app.video.filter.curve.BaseFilter;

/**
 * Draws the camera's external (OES) texture with a skin-smoothing blur (beauty level 0..5) and a
 * brightness offset. Settings may be changed from any thread; they take effect on the next draw.
 */
public class OesTextureRenderer {
    public int programId;
    public int positionLocation;
    public int texCoordLocation;
    public int transformLocation;
    public int levelLocation;
    public int brightnessLocation;
    public int stepLocation;

    public float[] transformMatrix = new float[16];
    // index of the brightness value in values
    public int key = 0;
    /**
     * Holds a single value, so key must stay 0; setValue with any other key throws
     * ArrayIndexOutOfBoundsException.
     */
    public float[] values = new float[1];
    public int level;
    public int width = 1080;
    public int height = 1920;

    public OesTextureRenderer() {
        Matrix.setIdentityM(transformMatrix, 0);
    }

    public void init() {
        programId = BitmapUtil.createProgram(BitmapUtil.readShaderFromRaw(App.context, RawRes.vertex_default),
                BitmapUtil.readShaderFromRaw(App.context, RawRes.fragment_shader));
        positionLocation = GLES20.glGetAttribLocation(programId, "av_Position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        transformLocation = GLES20.glGetUniformLocation(programId, "textureTransform");
        levelLocation = GLES20.glGetUniformLocation(programId, "beautyLevel");
        brightnessLocation = GLES20.glGetUniformLocation(programId, "brightness");
        stepLocation = GLES20.glGetUniformLocation(programId, "singleStepOffset");
    }

    public void setValue(int key, float value) {
        values[key] = value;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setOutputSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void draw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (programId <= 0) return;
        GLES20.glUseProgram(programId);
        BaseFilter.enableAttributes(positionLocation, texCoordLocation, vertexBuffer, textureBuffer);
        GLES20.glUniformMatrix4fv(transformLocation, 1, false, transformMatrix, 0);
        // level 5 is the strongest blend towards the blurred colour
        GLES20.glUniform1f(levelLocation, level / 5.0f);
        GLES20.glUniform1f(brightnessLocation, values[key]);
        // The step is two pixels in texture coordinates; at the default 1080x1920 it sends about
        // 0.00185 and 0.00104.
        GLES20.glUniform2f(stepLocation, 2.0f / width, 2.0f / height);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling both attributes and unbinding the OES texture keeps this draw's state from
        // leaking into the next program on the context.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    public void release() {
        // With programId at 0, later draws do nothing and a second release skips the delete.
        if (programId > 0) GLES20.glDeleteProgram(programId);
        programId = 0;
    }
}
