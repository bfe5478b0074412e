// Copies a texture onto a quad. VERT_TRANSFORM: positions go through uPositionTransform (the camera's
// crop); TEX_TRANSFORM: texture coordinates go through uTexTransform (the camera image's matrix).
attribute vec4 aPosition;
attribute vec2 aTexCoord0;
varying vec2 vTexCoord;
#ifdef VERT_TRANSFORM
uniform mat4 uPositionTransform;
#endif
#ifdef TEX_TRANSFORM
uniform mat4 uTexTransform;
#endif

void main() {
#ifdef VERT_TRANSFORM
    gl_Position = uPositionTransform * aPosition;
#else
    gl_Position = aPosition;
#endif
#ifdef TEX_TRANSFORM
    vTexCoord = (uTexTransform * vec4(aTexCoord0, 0.0, 1.0)).xy;
#else
    vTexCoord = aTexCoord0;
#endif
}
