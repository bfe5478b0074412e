// Skin smoothing: where a pixel's chroma looks like skin (red difference Cr at least SKIN_RED, blue
// difference Cb at most SKIN_BLUE) it takes the blurred image sGaussianTexture instead of sTexture; then
// each channel goes through the level's tone curve sColorPalette (input value along x).
precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D sTexture;
uniform sampler2D sGaussianTexture;
uniform sampler2D sColorPalette;

void main() {
    vec4 color = texture2D(sTexture, vTexCoord);
    vec3 blurred = texture2D(sGaussianTexture, vTexCoord).rgb;
    float cr = 0.5 + dot(color.rgb, vec3(0.5, -0.4187, -0.0813));
    float cb = 0.5 + dot(color.rgb, vec3(-0.1687, -0.3313, 0.5));
    float skin = step(SKIN_RED, cr) * step(cb, SKIN_BLUE);
    vec3 smoothed = mix(color.rgb, blurred, skin);
    gl_FragColor = vec4(texture2D(sColorPalette, vec2(smoothed.r, 0.5)).r,
                        texture2D(sColorPalette, vec2(smoothed.g, 0.5)).g,
                        texture2D(sColorPalette, vec2(smoothed.b, 0.5)).b, color.a);
}
