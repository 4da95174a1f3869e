#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 textureCoordinate;
uniform samplerExternalOES inputImageTexture;
uniform vec2 singleStepOffset;
uniform float beautyLevel;
uniform float brightness;

void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec4 blur = (texture2D(inputImageTexture, textureCoordinate + singleStepOffset * vec2(-1.0, 0.0))
            + texture2D(inputImageTexture, textureCoordinate + singleStepOffset * vec2(1.0, 0.0))
            + texture2D(inputImageTexture, textureCoordinate + singleStepOffset * vec2(0.0, -1.0))
            + texture2D(inputImageTexture, textureCoordinate + singleStepOffset * vec2(0.0, 1.0))) / 4.0;
    // smooth skin: blend towards the blur where it differs little from the pixel
    float edge = clamp(length(color.rgb - blur.rgb) * 4.0, 0.0, 1.0);
    color.rgb = mix(color.rgb, blur.rgb, beautyLevel * (1.0 - edge));
    gl_FragColor = vec4(clamp(color.rgb + brightness, 0.0, 1.0), color.a);
}
