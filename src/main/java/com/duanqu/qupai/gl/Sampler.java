package com.duanqu.qupai.gl;

/**
 * Wrap modes and filters applied to a texture when it is sampled.
 */
public class Sampler {
    public final int wrapS;
    public final int wrapT;
    public final int minFilter;
    public final int magFilter;

    public Sampler(int wrapS, int wrapT, int minFilter, int magFilter) {
        this.wrapS = wrapS;
        this.wrapT = wrapT;
        this.minFilter = minFilter;
        this.magFilter = magFilter;
    }
}
