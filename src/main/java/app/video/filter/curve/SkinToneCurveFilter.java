/*
 * Adjusts skin tones in several steps. It lowers saturation for hues between 15 and 105 degrees,
 * lightens with a screen blend and tints slightly toward a fixed warm colour. It then multiplies
 * by a mask texture and finally maps the colour through two channels of a curve texture.
 * initProgram builds the program and queues a SkinToneTextureLoader with runOnDraw. The curve and
 * mask textures start at -1, and bindTextures and unbindTextures handle units 3 and 4
 * independently, each only when its texture name is not -1. releaseTextures deletes both and
 * restores -1, so later draws skip the two units until new names are set.
 */
package app.video.filter.curve;

import android.content.Context;
import android.opengl.GLES20;

import app.common.RawRes;
import app.common.util.BitmapUtil;
import app.util.TextBuilder;

import java.nio.FloatBuffer;

public class SkinToneCurveFilter extends BaseFilter {
    public int curveLocation;
    /**
     * Location of the mask sampler, which the multiply blend reads; bindTextures points it at unit
     * 4.
     */
    public int maskLocation;

    /**
     * A one-element array so it can be passed straight to glDeleteTextures; -1 in slot 0, like -1
     * in maskTexture, marks that no texture is held.
     */
    public int[] curveTextureIds = {-1};
    public int maskTexture = -1;

    public SkinToneCurveFilter(Context context, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        super(context, vertexBuffer, textureBuffer);
    }

    public void initProgram() {
        deleteProgram();
        String vertexSource = BitmapUtil.readShaderFromRaw(context, RawRes.vertex_shader_screen);

        // rgb2hsv returns hue and saturation as 0..1 fractions, so hue 0.125 to 0.208 is 45 to 75
        // degrees and loses 6 percent of its saturation. The bands on either side scale that 6
        // percent by cF, the distance from 0.208 or 0.125 divided by 0.0833. So h = 0.25 gives cF
        // ≈ 0.5 and a 3 percent cut, and hues outside 0.042 to 0.292 keep s. normal(c1, c2, a)
        // moves a fraction a of the way from c1 toward c2. level0c and level1c push each channel
        // through row 0 of the curve texture, reading its red and then its green channel.
        String fragmentSource =
                "" +
                        "precision mediump float;\n" +
                        "\n" +
                        "varying mediump vec2 textureCoordinate;\n" +
                        "\n" +
                        "//uniform变量\n" +
                        "uniform sampler2D curve; \n" +
                        "uniform sampler2D mask;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "\n" +
                        "uniform float texelWidthOffset ;\n" +
                        "uniform float texelHeightOffset;\n" +
                        "\n" +
                        "\n" +
                        "vec4 level0c(vec4 color, sampler2D sampler) \n" +
                        "{ \n" +
                        "\tcolor.r = texture2D(sampler, vec2(color.r, 0.)).r; \n" +
                        "\tcolor.g = texture2D(sampler, vec2(color.g, 0.)).r;\n" +
                        "\tcolor.b = texture2D(sampler, vec2(color.b, 0.)).r;\n" +
                        "\treturn color;\n" +
                        "} \n" +
                        "\n" +
                        "vec4 level1c(vec4 color, sampler2D sampler) \n" +
                        "{ \n" +
                        "\tcolor.r = texture2D(sampler, vec2(color.r, 0.)).g;\n" +
                        "\tcolor.g = texture2D(sampler, vec2(color.g, 0.)).g;\n" +
                        "\tcolor.b = texture2D(sampler, vec2(color.b, 0.)).g;\n" +
                        "\treturn color;\n" +
                        "} \n" +
                        "\n" +
                        "vec4 level2c(vec4 color, sampler2D sampler) \n" +
                        "{ \n" +
                        "\tcolor.r = texture2D(sampler, vec2(color.r,0.)).b; \n" +
                        "\tcolor.g = texture2D(sampler, vec2(color.g,0.)).b;\n" +
                        "\tcolor.b = texture2D(sampler, vec2(color.b,0.)).b; \n" +
                        "\treturn color; \n" +
                        "} \n" +
                        "\n" +
                        "vec3 rgb2hsv(vec3 c) \n" +
                        "{\n" +
                        "\tvec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0); \n" +
                        "\tvec4 p = mix(vec4(c.bg, K.wz), vec4(c.gb, K.xy), step(c.b, c.g)); \n" +
                        "\tvec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r)); \n" +
                        "\t\n" +
                        "\tfloat d = q.x - min(q.w, q.y); \n" +
                        "\tfloat e = 1.0e-10; \n" +
                        "\treturn vec3(abs(q.z + (q.w - q.y) / (6.0 * d + e)), d / (q.x + e), q.x); \n" +
                        "} \n" +
                        "\n" +
                        "vec3 hsv2rgb(vec3 c) \n" +
                        "{ \n" +
                        "\tvec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0); \n" +
                        "\tvec3 p = abs(fract(c.xxx + K.xyz) * 6.0 - K.www); \n" +
                        "\treturn c.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), c.y); \n" +
                        "}\n" +
                        "\n" +
                        "vec4 normal(vec4 c1, vec4 c2, float alpha) \n" +
                        "{ \n" +
                        "\treturn (c2-c1) * alpha + c1; \n" +
                        "} \n" +
                        "\n" +
                        "vec4 multiply(vec4 c1, vec4 c2) \n" +
                        "{\n" +
                        "\treturn c1 * c2 * 1.01;\n" +
                        "}\n" +
                        "\n" +
                        "vec4 overlay(vec4 c1, vec4 c2)\n" +
                        "{\n" +
                        "\tvec4 color = vec4(0.,0.,0.,1.);\n" +
                        "\t\n" +
                        "\tcolor.r = c1.r < 0.5 ? 2.0*c1.r*c2.r : 1.0 - 2.0*(1.0-c1.r)*(1.0-c2.r);\n" +
                        "\tcolor.g = c1.g < 0.5 ? 2.0*c1.g*c2.g : 1.0 - 2.0*(1.0-c1.g)*(1.0-c2.g);\n" +
                        "\tcolor.b = c1.b < 0.5 ? 2.0*c1.b*c2.b : 1.0 - 2.0*(1.0-c1.b)*(1.0-c2.b); \n" +
                        "\n" +
                        "\treturn color;\n" +
                        "}\n" +
                        "\n" +
                        "vec4 screen(vec4 c1, vec4 c2) \n" +
                        "{ \n" +
                        "\treturn vec4(1.) - ((vec4(1.) - c1) * (vec4(1.) - c2)); \n" +
                        "} \n" +
                        "\n" +
                        "void main() \n" +
                        "{ \n" +
                        "\t// iOS ImageLiveFilter adjustment\n" +
                        "\t// begin \n" +
                        "\t\n" +
                        "\tvec4 textureColor; \n" +
                        "\t\n" +
                        "\tvec4 t0 = texture2D(mask, vec2(textureCoordinate.x, textureCoordinate.y)); \n" +
                        "\t\n" +
                        "\t// naver skin \n" +
                        "\tvec4 c2 = texture2D(inputImageTexture, textureCoordinate); \n" +
                        "\tvec4 c5 = c2; \n" +
                        "\t\n" +
                        "\t// healthy \n" +
                        "\tvec3 hsv = rgb2hsv(c5.rgb); \n" +
                        "\tlowp float h = hsv.x; \n" +
                        "\tlowp float s = hsv.y; \n" +
                        "\tlowp float v = hsv.z; \n" +
                        "\t\n" +
                        "\tlowp float cF = 0.;   \n" +
                        "\t// color strength \n" +
                        "\tlowp float cG = 0.;   \n" +
                        "\t// color gap; \n" +
                        "\tlowp float sF = 0.06; \n" +
                        "\t// saturation strength; \n" +
                        "\t\n" +
                        "\tif(h >= 0.125 && h <= 0.208) \n" +
                        "\t{ \n" +
                        "\t\t// 45 to 75 \n" +
                        "\t\ts = s - (s * sF); \n" +
                        "\t} \n" +
                        "\telse if (h >= 0.208 && h < 0.292) \n" +
                        "\t{ \n" +
                        "\t\t// 75 to 105 \n" +
                        "\t\tcG = abs(h - 0.208); \n" +
                        "\t\tcF = (cG / 0.0833); \n" +
                        "\t\ts = s - (s * sF * cF); \n" +
                        "\t} \n" +
                        "\telse if (h > 0.042 && h <=  0.125) \n" +
                        "\t{ \n" +
                        "\t\t// 15 to 45 \n" +
                        "\t\tcG = abs(h - 0.125); \n" +
                        "\t\tcF = (cG / 0.0833); \n" +
                        "\t\ts = s - (s * sF * cF); \n" +
                        "\t} \n" +
                        "\thsv.y = s; \n" +
                        "\t\n" +
                        "\tvec4 c6 = vec4(hsv2rgb(hsv),1.); \n" +
                        "\t\n" +
                        "\tc6 = normal(c6, screen  (c6, c6), 0.275); // screen 70./255. \n" +
                        "\tc6 = normal(c6, overlay (c6, vec4(1., 0.61176, 0.25098, 1.)), 0.04); // overlay 10./255. \n" +
                        "\t\n" +
                        "\tc6 = normal(c6, multiply(c6, t0), 0.262); // multiply 67./255. \n" +
                        "\t\n" +
                        "\tc6 = level1c(level0c(c6,curve),curve); \n" +
                        "\t\n" +
                        "\tgl_FragColor = c6; \n" +
                        "\t// end\n" +
                        "} ";

        programId = BitmapUtil.createProgram(vertexSource, fragmentSource);

        // Locations and the loader are set up only when createProgram returns a positive id;
        // otherwise no loader is queued.
        if (programId > 0) {
            positionLocation = GLES20.glGetAttribLocation(programId, "av_Position");
            texCoordLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
            // Sampler uniforms whose texture units, 3 and 4, are assigned in bindTextures.
            curveLocation = GLES20.glGetUniformLocation(programId, "curve");
            maskLocation = GLES20.glGetUniformLocation(programId, "mask");
            GLES20.glGetUniformLocation(programId, "texelWidthOffset");
            GLES20.glGetUniformLocation(programId, "texelHeightOffset");
            singleStepOffsetLocation = GLES20.glGetUniformLocation(programId, "singleStepOffset");

            // Applies the same fixed 1080 by 1920 output size as the other curve filters.
            onOutputSizeChanged(1080.0F, 1920.0F);

            // SkinToneTextureLoader receives this filter and runs through runOnDraw rather than
            // during initProgram. The curve and mask textures stay at -1 until names replace them,
            // and each is checked on its own.
            this.runOnDraw(new SkinToneTextureLoader(this));
        }
    }

    @Override
    public void releaseTextures() {
        GLES20.glDeleteTextures(1, curveTextureIds, 0);
        // Reset so bindTextures and unbindTextures stop using the deleted name.
        curveTextureIds[0] = -1;

        // maskTexture is a plain int, so it is wrapped in a fresh one-element array for the call
        // and then reset to -1 like the curve slot.
        GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
        maskTexture = -1;
    }

    /**
     * The curve and mask checks are separate, so a filter holding only one of the two textures
     * still binds that one.
     */
    @Override
    public void bindTextures() {
        // curve lookup on texture unit 3
        if (curveTextureIds[0] != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTextureIds[0]);
            // The sampler value is set here on every bind because this filter's initProgram does
            // not assign it.
            GLES20.glUniform1i(curveLocation, 3);
        }

        // mask on texture unit 4
        if (maskTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
            // Unit 4 keeps the mask apart from the curve on unit 3, and the mask sampler, like
            // curve, is assigned only here.
            GLES20.glUniform1i(maskLocation, 4);
        }
    }

    /**
     * Each unit is released only when bindTextures would have bound it, using the same two -1
     * checks. TextBuilder.unbindTexture gets the unit, the 2D target, texture 0 and unit 0.
     */
    @Override
    public void unbindTextures() {
        if (curveTextureIds[0] != -1) {
            TextBuilder.unbindTexture(GLES20.GL_TEXTURE3, GLES20.GL_TEXTURE_2D, 0, GLES20.GL_TEXTURE0);
        }

        if (maskTexture != -1) {
            // Releases unit 4 for the mask, under the same guard as in bindTextures.
            TextBuilder.unbindTexture(GLES20.GL_TEXTURE4, GLES20.GL_TEXTURE_2D, 0, GLES20.GL_TEXTURE0);
        }
    }
}
