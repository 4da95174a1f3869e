/*
 * Color-grades the input image on the GPU with one fragment shader. It first applies two
 * per-channel curves read from row 0.0 of a curve lookup texture. It then mixes the two results by
 * a grey mask, screens a layer image over the mix at 60% strength, and applies a final curve from
 * row 1.0. initProgram builds the program and queues CurveFilterTask with runOnDraw. bindTextures
 * and unbindTextures put the curve, layer and mask textures on units 3, 4 and 5, and
 * releaseTextures deletes them.
 */
package app.video.filter.curve;

import android.content.Context;
import android.opengl.GLES20;

import app.common.RawRes;

import app.common.util.BitmapUtil;

import java.nio.FloatBuffer;

public class CurveFilter extends BaseFilter {
    /**
     * -1 means no texture. The bind, unbind and release methods check these fields against -1.
     */
    public int maskTexture = -1;
    /**
     * A one-element array whose element 0 holds the curve lookup texture id.
     */
    public int[] curveTextureIds = {-1};
    public int curveLocation;
    public int layerTexture = -1;
    // the grey mask's and the screen layer's sampler locations
    public int greyLocation;
    public int layerLocation;

    public CurveFilter(Context context, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        super(context, vertexBuffer, textureBuffer);
    }

    /**
     * deleteProgram runs first, so calling initProgram again replaces the earlier program.
     */
    public void initProgram() {
        deleteProgram();
        String fragmentSource;
        // A mask red value of 1 keeps the RGB-curve result, and 0 takes the alpha-curve result.
        // For the screen step with base 0.5 and layer 0.5, the screen gives 1 - 0.5*0.5 = 0.75,
        // and (0.75 - 0.5) * 0.6 + 0.5 = 0.65. The output alpha is forced to 1.0.
        fragmentSource = "\nprecision highp float;\n\nvarying highp vec2 textureCoordinate;\n\n//uniform变量\nuniform sampler2D inputImageTexture;\nuniform sampler2D curve;\nuniform sampler2D greyFrame;\nuniform sampler2D layerImage;\n\nvoid main()\n{ \n" +
                "\tlowp vec4 textureColor; \n" +
                "\tvec4 greyColor;\n" +
                "\tvec4 layerColor;\n" +
                "\t\n" +
                "\tfloat xCoordinate = textureCoordinate.x;\n" +
                "\tfloat yCoordinate = textureCoordinate.y;\n" +
                "\t\n" +
                "\thighp float redCurveValue;\n" +
                "\thighp float greenCurveValue; \n" +
                "\thighp float blueCurveValue;\n" +
                "\t\n" +
                "\ttextureColor = texture2D( inputImageTexture, vec2(xCoordinate, yCoordinate));\n" +
                "\t\n" +
                "\tgreyColor \t= texture2D(greyFrame, vec2(xCoordinate, yCoordinate));\n" +
                "\tlayerColor \t= texture2D(layerImage, vec2(xCoordinate, yCoordinate));\n" +
                "\n" +
                "\t// step1 curve\n" +
                "\tredCurveValue \t= texture2D(curve, vec2(textureColor.r, 0.0)).r;\n" +
                "\tgreenCurveValue = texture2D(curve, vec2(textureColor.g, 0.0)).g;\n" +
                "\tblueCurveValue \t= texture2D(curve, vec2(textureColor.b, 0.0)).b;\n" +
                "\n" +
                "    // step2 curve with mask \n" +
                "\ttextureColor \t= vec4(redCurveValue, greenCurveValue, blueCurveValue, 1.0);\n" +
                "\n" +
                "\tredCurveValue \t= texture2D(curve, vec2(textureColor.r, 0.0)).a;\n" +
                "\tgreenCurveValue = texture2D(curve, vec2(textureColor.g, 0.0)).a; \n" +
                "    blueCurveValue \t= texture2D(curve, vec2(textureColor.b, 0.0)).a;\n" +
                "\n" +
                "\tlowp vec4 textureColor2 = vec4(redCurveValue, greenCurveValue, blueCurveValue, 1.0); \n" +
                "\n" +
                "\t// step3 screen with 60% \n" +
                "\tlowp vec4 base = vec4(mix(textureColor.rgb, textureColor2.rgb, 1.0 - greyColor.r), textureColor.a); \n" +
                "\tlowp vec4 overlayer = vec4(layerColor.r, layerColor.g, layerColor.b, 1.0);\n" +
                "\n" +
                "    // screen blending \n" +
                "\ttextureColor = 1.0 - ((1.0 - base) * (1.0 - overlayer));\n" +
                "\ttextureColor = (textureColor - base) * 0.6 + base;\n" +
                "\t\n" +
                "\tredCurveValue \t= texture2D(curve, vec2(textureColor.r, 1.0)).r;\n" +
                "\tgreenCurveValue = texture2D(curve, vec2(textureColor.g, 1.0)).g;\n" +
                "\tblueCurveValue \t= texture2D(curve, vec2(textureColor.b, 1.0)).b;\n" +
                "\ttextureColor \t= vec4(redCurveValue, greenCurveValue, blueCurveValue, 1.0);\n" +
                "\n" +
                "\tgl_FragColor \t= vec4(textureColor.r, textureColor.g, textureColor.b, 1.0);\n" +
                "}";
        // The vertex shader comes from a raw resource, and the fragment shader is the inline
        // source above. Locations are looked up only when createProgram returns a positive id.
        programId = BitmapUtil.createProgram(BitmapUtil.readShaderFromRaw(context, RawRes.vertex_shader_screen), fragmentSource);
        if (programId > 0) {
            positionLocation = GLES20.glGetAttribLocation(programId, "av_Position");

            // 绑定纹理坐标
            texCoordLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");

            // 赋值uniform变量
            curveLocation = GLES20.glGetUniformLocation(programId, "curve");
            GLES20.glUniform1i(curveLocation, 3);
            greyLocation = GLES20.glGetUniformLocation(programId, "greyFrame");
            layerLocation = GLES20.glGetUniformLocation(programId, "layerImage");

            singleStepOffsetLocation = GLES20.glGetUniformLocation(programId, "singleStepOffset");
            // Sets a default 1080 by 1920 output size until the caller resizes.
            onOutputSizeChanged(1080.0F, 1920.0F);
            // Texture setup is queued with runOnDraw, not run during initProgram.
            runOnDraw(new CurveFilterTask(this));
        }
    }

    @Override
    public void unbindTextures() {
        if (curveTextureIds[0] != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
        if (layerTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
        if (maskTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    /**
     * The curve lookup (CurveFilterTask loads it) goes on unit 3 for the curve sampler, layer on
     * unit 4 for layerImage and mask on unit 5 for greyFrame. Each is bound only when its field
     * is not -1.
     */
    @Override
    public void bindTextures() {
        if (curveTextureIds[0] != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTextureIds[0]);
            GLES20.glUniform1i(curveLocation, 3);
        }
        if (layerTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, layerTexture);
            GLES20.glUniform1i(layerLocation, 4);
        }
        if (maskTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
            GLES20.glUniform1i(greyLocation, 5);
        }
    }

    @Override
    public void releaseTextures() {
        GLES20.glDeleteTextures(3, new int[]{curveTextureIds[0],
                layerTexture, maskTexture}, 0);
        // Resetting to -1 makes unbindTextures and bindTextures skip these units afterwards.
        curveTextureIds[0] = -1;
        layerTexture = -1;
        maskTexture = -1;
    }
}
