/*
 * Renders each pixel as a gray value that compares its luminance with the brightest colours around
 * it, which gives a contour-like gray image. initProgram pairs the shared screen vertex shader
 * with an inline fragment shader. Only when program creation returns a positive id does it look up
 * the attribute and step-offset locations and apply a 1080 by 1920 output size. The shader reads
 * only the input texture, so the filter has no textures of its own to bind or release.
 */
package app.video.filter.curve;

import android.content.Context;
import android.opengl.GLES20;

import app.common.RawRes;
import app.common.util.BitmapUtil;

import java.nio.FloatBuffer;

public class ContourGrayFilter extends BaseFilter {

    public ContourGrayFilter(Context context, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        super(context, vertexBuffer, textureBuffer);
    }

    public void initProgram() {
        deleteProgram();

        String vertexSource = BitmapUtil.readShaderFromRaw(context, RawRes.vertex_shader_screen);

        // For each pixel the shader samples a 5 by 5 grid spaced by singleStepOffset. It keeps the
        // per-channel maximum and the sum of the 25 luminances, weighted 0.299, 0.587 and 0.114.
        // The centre (i = j = 0) is one of the samples and the weights are positive, so gray2 is
        // at least gray1 and contour stays in 0..1. For example, a centre luminance of 0.3 beside
        // a window maximum of 0.6 gives 0.5. threshold becomes the window mean, and the input
        // alpha passes through unchanged.
        String fragmentSource =
                "\n" +
                        "precision mediump float;\n" +
                        "\n" +
                        "varying mediump vec2 textureCoordinate;\n" +
                        "\n" +
                        "//uniform变量\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform vec2 singleStepOffset;\n" +
                        "uniform float strength;\n" +
                        "\n" +
                        "const highp vec3 W = vec3(0.299, 0.587, 0.114);\n" +
                        "\n" +
                        "void main()\n" +
                        "{\n" +
                        "\tfloat threshold = 0.0;\n" +
                        "\t//pic1\n" +
                        "\tvec4 oralColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "\n" +
                        "\t//pic2\n" +
                        "\tvec3 maxValue = vec3(0.,0.,0.);\n" +
                        "\n" +
                        "\tfor(int i = -2; i<=2; i++)\n" +
                        "\t{\n" +
                        "\t\tfor(int j = -2; j<=2; j++)\n" +
                        "\t\t{\n" +
                        "\t\t\tvec4 tempColor = texture2D(inputImageTexture, textureCoordinate+singleStepOffset*vec2(i,j));\n" +
                        "\t\t\tmaxValue.r = max(maxValue.r,tempColor.r);\n" +
                        "\t\t\tmaxValue.g = max(maxValue.g,tempColor.g);\n" +
                        "\t\t\tmaxValue.b = max(maxValue.b,tempColor.b);\n" +
                        "\t\t\tthreshold += dot(tempColor.rgb, W);\n" +
                        "\t\t}\n" +
                        "\t}\n" +
                        "\t//pic3\n" +
                        "\tfloat gray1 = dot(oralColor.rgb, W);\n" +
                        "\n" +
                        "\t//pic4\n" +
                        "\tfloat gray2 = dot(maxValue, W);\n" +
                        "\n" +
                        "\t//pic5\n" +
                        // An all-black window (gray2 and threshold 0) is flat, as bright as its
                        // brightest pixel: contour and alpha are 1.0 there, not 0 / 0.
                        "\tfloat contour = gray2 > 0.0 ? gray1 / gray2 : 1.0;\n" +
                        "\n" +
                        "\tthreshold \t = threshold / 25.;\n" +
                        "\tfloat alpha  = max(1.0,gray1>=threshold?1.0:(gray1/threshold));\n" +
                        "\n" +
                        "\tfloat result = contour * alpha + (1.0-alpha)*gray1;\n" +
                        "\n" +
                        "\tgl_FragColor = vec4(vec3(result, result, result), oralColor.w);\n" +
                        "}";

        programId = BitmapUtil.createProgram(vertexSource, fragmentSource);

        // A non-positive id means creation failed, and the locations and output size are then left
        // unset.
        if (programId > 0) {

            positionLocation = GLES20.glGetAttribLocation(programId, "av_Position");
            texCoordLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");

            singleStepOffsetLocation = GLES20.glGetUniformLocation(programId, "singleStepOffset");

            // Applies a fixed 1080 by 1920 output size once the step-offset location has been
            // looked up.
            onOutputSizeChanged(1080.0F, 1920.0F);

        }
    }

    /**
     * Left empty because the shader samples only inputImageTexture, so there is no filter-owned
     * texture to delete.
     */
    @Override
    public void releaseTextures() {

    }
}
