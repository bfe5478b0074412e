/*
 * Wraps an offscreen RGBA texture of the given size, attached as colour attachment 0 of a new
 * framebuffer, so that a node can render into it and later nodes can sample it through getTexture.
 * The constructor makes GL calls, so it needs a current GL context. It leaves the texture and the
 * framebuffer bound. BindTarget redirects drawing to this framebuffer for one node's output, and
 * release deletes both GL objects.
 */
package com.duanqu.qupai.render;

import android.opengl.GLES20;

import com.duanqu.qupai.gl.GLES20Util;
import com.duanqu.qupai.gl.Texture;

/**
 *绑定纹理对象（framebuffer）
 */

public class RenderTargetImpl implements RenderTarget {
    //出口纹理宽度
    private int _Width;
    //出口纹理高度
    private int _Height;
    //返回的纹理对象
    private Texture _Texture;
    //渲染目标
    private int _FrameBuffer;

    public RenderTargetImpl(int width, int height) {
        //输入出口图像的宽度和高度
        this._Width = width;
        this._Height = height;

        //创建2D纹理ID
        final int texture_id = GLES20Util.genTexture();
        //纹理对象
        this._Texture = new Texture();
        this._Texture.id = texture_id;
        this._Texture.target = GLES20.GL_TEXTURE_2D;

        //绑定纹理对象
        GLES20.glBindTexture(_Texture.target, _Texture.id);
        GLES20Util.checkGLError();
        //构造一个二维的纹理图像
        GLES20.glTexImage2D(_Texture.target,
                0,
                GLES20.GL_RGBA,
                _Width,
                _Height,
                0,
                GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE,
                null);

        //设置纹理参数
        GLES20.glTexParameteri(_Texture.target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(_Texture.target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(_Texture.target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(_Texture.target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        //生成一个FrameBuffer的ID
        this._FrameBuffer = GLES20Util.genFramebuffer();
        //绑定这个FrameBuffer为GL_FRAMEBUFFER
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this._FrameBuffer);
        GLES20Util.checkGLError();
        //将texture设置给FrameBuffer
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, _Texture.target, _Texture.id, 0);
        GLES20Util.checkGLError();

        final int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // The completeness check is enforced only when Java assertions are enabled.
        assert GLES20.GL_FRAMEBUFFER_COMPLETE == status;
    }

    //绑定图形渲染的数据

    @Override
    public void BindTarget() {
        // Clearing to transparent black and setting the viewport to the full texture size (for
        // example 720×1280) means each draw starts from an empty image covering the whole target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this._FrameBuffer);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, this._Width, this._Height);
    }

    @Override
    public Texture getTexture() {
        return this._Texture;
    }

    @Override
    public void release() {
        // After this call the texture id is no longer valid; Node.unrealize drops its reference
        // right after.
        final int[] fs = new int[]{this._FrameBuffer};
        GLES20.glDeleteFramebuffers(1, fs, 0);
        GLES20.glDeleteTextures(1, new int[]{this._Texture.id}, 0);
        GLES20Util.checkGLError();
    }
}
