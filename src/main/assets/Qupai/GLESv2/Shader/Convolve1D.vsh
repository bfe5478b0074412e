// One-dimensional convolution, vertex part: one texture coordinate per tap, moved by that tap's offset
// CONVOLVE_1D_OFF<i> (two comma-separated floats), for CONVOLVE_1D_VARYING_COUNT taps (at most 8).
varying vec2 vConvolveTexCoord[CONVOLVE_1D_VARYING_COUNT];

void convolve1DTexCoords(vec2 texCoord) {
    vConvolveTexCoord[0] = texCoord + vec2(CONVOLVE_1D_OFF0);
#if CONVOLVE_1D_VARYING_COUNT > 1
    vConvolveTexCoord[1] = texCoord + vec2(CONVOLVE_1D_OFF1);
#endif
#if CONVOLVE_1D_VARYING_COUNT > 2
    vConvolveTexCoord[2] = texCoord + vec2(CONVOLVE_1D_OFF2);
#endif
#if CONVOLVE_1D_VARYING_COUNT > 3
    vConvolveTexCoord[3] = texCoord + vec2(CONVOLVE_1D_OFF3);
#endif
#if CONVOLVE_1D_VARYING_COUNT > 4
    vConvolveTexCoord[4] = texCoord + vec2(CONVOLVE_1D_OFF4);
#endif
#if CONVOLVE_1D_VARYING_COUNT > 5
    vConvolveTexCoord[5] = texCoord + vec2(CONVOLVE_1D_OFF5);
#endif
#if CONVOLVE_1D_VARYING_COUNT > 6
    vConvolveTexCoord[6] = texCoord + vec2(CONVOLVE_1D_OFF6);
#endif
#if CONVOLVE_1D_VARYING_COUNT > 7
    vConvolveTexCoord[7] = texCoord + vec2(CONVOLVE_1D_OFF7);
#endif
}
