// One-dimensional convolution, fragment part: the sum of sTexture at each tap's coordinate times that
// tap's weight CONVOLVE_1D_CO<i>.
precision mediump float;
varying vec2 vConvolveTexCoord[CONVOLVE_1D_VARYING_COUNT];
uniform sampler2D sTexture;

vec4 convolve1D() {
    vec4 sum = texture2D(sTexture, vConvolveTexCoord[0]) * CONVOLVE_1D_CO0;
#if CONVOLVE_1D_VARYING_COUNT > 1
    sum += texture2D(sTexture, vConvolveTexCoord[1]) * CONVOLVE_1D_CO1;
#endif
#if CONVOLVE_1D_VARYING_COUNT > 2
    sum += texture2D(sTexture, vConvolveTexCoord[2]) * CONVOLVE_1D_CO2;
#endif
#if CONVOLVE_1D_VARYING_COUNT > 3
    sum += texture2D(sTexture, vConvolveTexCoord[3]) * CONVOLVE_1D_CO3;
#endif
#if CONVOLVE_1D_VARYING_COUNT > 4
    sum += texture2D(sTexture, vConvolveTexCoord[4]) * CONVOLVE_1D_CO4;
#endif
#if CONVOLVE_1D_VARYING_COUNT > 5
    sum += texture2D(sTexture, vConvolveTexCoord[5]) * CONVOLVE_1D_CO5;
#endif
#if CONVOLVE_1D_VARYING_COUNT > 6
    sum += texture2D(sTexture, vConvolveTexCoord[6]) * CONVOLVE_1D_CO6;
#endif
#if CONVOLVE_1D_VARYING_COUNT > 7
    sum += texture2D(sTexture, vConvolveTexCoord[7]) * CONVOLVE_1D_CO7;
#endif
    return sum;
}
