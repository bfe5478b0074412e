// Copies a texture. SAMPLER: sTexture is the camera's external image instead of a 2D texture.
#ifdef SAMPLER
#extension GL_OES_EGL_image_external : require
#endif
precision mediump float;
varying vec2 vTexCoord;
#ifdef SAMPLER
uniform samplerExternalOES sTexture;
#else
uniform sampler2D sTexture;
#endif

void main() {
    gl_FragColor = texture2D(sTexture, vTexCoord);
}
