/*
 * Brightens each pixel with a screen blend, remaps its channels through a lookup curve texture and
 * then boosts saturation by 15 percent, writing opaque output. initProgram builds the program and
 * queues a SaturationCurveTextureLoader with runOnDraw. curveTextureIds holds -1 until a texture
 * name is stored there, and while it does, bindTextures and unbindTextures skip texture unit 3.
 * releaseTextures deletes the curve texture and restores the -1 marker, so the bind pair stays
 * idle until a new texture is set.
 */
package app.video.filter.curve;

import android.content.Context;
import android.opengl.GLES20;

import app.common.RawRes;
import app.common.util.BitmapUtil;
import app.util.TextBuilder;

import java.nio.FloatBuffer;

public class SaturationCurveFilter extends BaseFilter {
    public int curveLocation;
    /**
     * A one-element array so it can be passed straight to glDeleteTextures with offset 0; -1 marks
     * that no curve texture is held.
     */
    public int[] curveTextureIds = {-1};

    public SaturationCurveFilter(Context context, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        super(context, vertexBuffer, textureBuffer);
    }

    public void initProgram() {
        deleteProgram();
        String vertexSource = BitmapUtil.readShaderFromRaw(context, RawRes.vertex_shader_screen);

        // Screen-blending a pixel with itself gives 1 - (1 - c)^2, so 0.5 becomes 0.75. Each
        // channel then looks up its own channel from row 0 of the curve texture. satVal 1.15
        // pushes the three results away from their mean G. For curve output (0.6, 0.5, 0.4), G is
        // 0.5, so red becomes -0.15 * 0.5 + 1.15 * 0.6 = 0.615, blue becomes 0.385 and green stays
        // 0.5.
        String fragmentSource =
                "" +
                        "precision highp float;\n" +
                        "\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "\n" +
                        "//变量\n" +
                        "uniform sampler2D inputImageTexture; \n" +
                        "uniform sampler2D curve;\n" +
                        "\n" +
                        "void main()\n" +
                        "{ \n" +
                        "\tlowp vec4 textureColor;\n" +
                        "\tlowp vec4 textureColorRes; \n" +
                        "\tlowp vec4 textureColorOri; \n" +
                        "\tvec4 grey1Color; \n" +
                        "\tvec4 layerColor; \n" +
                        "\tmediump float satVal = 115.0 / 100.0; \n" +
                        "\n" +
                        "    float xCoordinate = textureCoordinate.x;\n" +
                        "\tfloat yCoordinate = textureCoordinate.y; \n" +
                        "\t\n" +
                        "\thighp float redCurveValue; \n" +
                        "\thighp float greenCurveValue; \n" +
                        "\thighp float blueCurveValue; \n" +
                        "\n" +
                        "\ttextureColor = texture2D( inputImageTexture, vec2(xCoordinate, yCoordinate)); \n" +
                        "    textureColorRes = textureColor; \n" +
                        "\ttextureColorOri = textureColor; \n" +
                        "\n" +
                        "\t// step1. screen blending \n" +
                        "\ttextureColor = 1.0 - ((1.0 - textureColorOri) * (1.0 - textureColorOri)); \n" +
                        "\ttextureColor = (textureColor - textureColorOri) + textureColorOri; \n" +
                        "\n" +
                        "\t// step2. curve \n" +
                        "\tredCurveValue   = texture2D(curve, vec2(textureColor.r, 0.0)).r;\n" +
                        "\tgreenCurveValue = texture2D(curve, vec2(textureColor.g, 0.0)).g; \n" +
                        "    blueCurveValue  = texture2D(curve, vec2(textureColor.b, 0.0)).b;\n" +
                        "\n" +
                        "\t// step3. saturation \n" +
                        "\thighp float G = (redCurveValue + greenCurveValue + blueCurveValue); \n" +
                        "\tG = G / 3.0; \n" +
                        "\n" +
                        "    redCurveValue \t= ((1.0 - satVal) * G + satVal * redCurveValue);\n" +
                        "\tgreenCurveValue = ((1.0 - satVal) * G + satVal * greenCurveValue); \n" +
                        "\tblueCurveValue \t= ((1.0 - satVal) * G + satVal * blueCurveValue);\n" +
                        "\n" +
                        "\ttextureColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, 1.0); \n" +
                        "\n" +
                        "    gl_FragColor = vec4(textureColor.r, textureColor.g, textureColor.b, 1.0); \n" +
                        "}\n";

        programId = BitmapUtil.createProgram(vertexSource, fragmentSource);

        if (programId > 0) {
            positionLocation = GLES20.glGetAttribLocation(programId, "av_Position");
            texCoordLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");

            curveLocation = GLES20.glGetUniformLocation(programId, "curve");
            // Points the curve sampler at texture unit 3, the unit bindTextures activates for
            // curveTextureIds[0]. bindTextures sets the same value again whenever a curve texture
            // is held.
            GLES20.glUniform1i(curveLocation, 3);

            singleStepOffsetLocation = GLES20.glGetUniformLocation(programId, "singleStepOffset");

            onOutputSizeChanged(1080.0F, 1920.0F);

            // The loader receives this filter and runs through runOnDraw rather than here. Until a
            // texture name replaces -1 in curveTextureIds, draws skip unit 3.
            this.runOnDraw(new SaturationCurveTextureLoader(this));
        }
    }

    @Override
    public void releaseTextures() {
        GLES20.glDeleteTextures(1, curveTextureIds, 0);
        // Restoring -1 makes bindTextures and unbindTextures skip unit 3, so the deleted name is
        // never bound again.
        curveTextureIds[0] = -1;
    }

    @Override
    public void bindTextures() {
        // curve lookup on texture unit 3
        if (curveTextureIds[0] != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTextureIds[0]);
            GLES20.glUniform1i(curveLocation, 3);
        }
    }

    @Override
    public void unbindTextures() {
        if (curveTextureIds[0] != -1) {
            // Runs only when a curve texture is held, matching the guard in bindTextures. It
            // passes unit 3, the 2D target, texture 0 and unit 0 to TextBuilder.unbindTexture.
            TextBuilder.unbindTexture(GLES20.GL_TEXTURE3, GLES20.GL_TEXTURE_2D, 0, GLES20.GL_TEXTURE0);
        }
    }
}
