attribute vec4 av_Position;
attribute vec4 inputTextureCoordinate;
varying vec2 textureCoordinate;

void main() {
    gl_Position = av_Position;
    textureCoordinate = inputTextureCoordinate.xy;
}
