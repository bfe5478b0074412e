package com.duanqu.qupai.render;

import com.duanqu.qupai.gl.Texture;

/**
 * Offscreen target a node draws into; its texture feeds the nodes that rely on it.
 */
public interface RenderTarget {

    Texture getTexture();

    /**
     * Makes this the current draw target.
     */
    void BindTarget();

    void release();
}
