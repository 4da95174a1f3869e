attribute vec4 av_Position;
attribute vec4 inputTextureCoordinate;
uniform mat4 textureTransform;
varying vec2 textureCoordinate;

void main() {
    gl_Position = av_Position;
    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;
}
