/*
 * Declares a renderer that realizes and releases its resources, takes an input texture, transform,
 * crop size and mirroring, and draws into a RenderOutput.
 */
package com.duanqu.qupai.render;

import android.graphics.Rect;

import com.duanqu.qupai.gl.Texture;

public interface Renderer {

	interface RenderOutput{

		void beginFrame();

		void endFrame();
	}

	void realize();

    void unrealize();

    void setInputTransform(float[] m16);

    void setInputTexture(Texture texture);

    void setInputSize(int width, int height, Rect crop);

    void isMirrored(boolean b);

    void setRenderOutput(RenderOutput target);

    void draw();
}
