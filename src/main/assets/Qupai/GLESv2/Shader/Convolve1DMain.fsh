// One-dimensional convolution. DARKEN (the strong background blur) dims the result.
void main() {
    vec4 color = convolve1D();
#ifdef DARKEN
    color.rgb *= 0.6;
#endif
    gl_FragColor = color;
}
