// One-dimensional convolution: the quad is already in clip space.
attribute vec4 aPosition;
attribute vec2 aTexCoord0;

void main() {
    gl_Position = aPosition;
    convolve1DTexCoords(aTexCoord0);
}
