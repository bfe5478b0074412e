package com.duanqu.qupai.gl;

/**
 * GL texture name and its target.
 */
public class Texture {
    public int id;
    public int target;
}
