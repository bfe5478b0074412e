/*
 * Draws a skin-smoothing pass that samples three textures: the output of the first depended-on
 * node as sTexture, the output of the second as sGaussianTexture, and a palette image chosen by
 * the current level as sColorPalette. realize makes the palette slots and builds the pass, refresh
 * rebinds the palette for the current level, and draw commits the shared quad and draws. Both
 * depended-on nodes, the shader cache and the base geometry must exist before realize, because the
 * pass captures them once when it is built. unrealize deletes every palette texture loaded so far,
 * so a later realize reloads them from assets.
 */
package com.duanqu.qupai.render;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.duanqu.qupai.gl.DrawingPass;
import com.duanqu.qupai.gl.GLES20Util;
import com.duanqu.qupai.gl.Pipeline;
import com.duanqu.qupai.gl.Program;
import com.duanqu.qupai.gl.Texture;
import com.duanqu.qupai.gl.URIProgramSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 *美化滤镜效果类
 */


public class BeautifierNode extends Node {
    private final static String TAG="BeautifierNode";

    /**
     * Passed to the fragment shader as the SKIN_RED and SKIN_BLUE defines, formatted with
     * Locale.US so the decimal separator is always a dot.
     */
    private final static float SKINRED = 0.49803922f;
    private final static float SKINBLUE=0.54901963f;

    /**
     * Kept in 1..7 and used as a 1-based index into _BeautifierTextures.
     */
    private int _BeautifierLevel = 7;

    private DrawingPass _BeautifierPass;
    /**
     * One slot per level, at index level - 1; a slot stays null until that level is first
     * requested or if its asset failed to load.
     */
    private Texture[] _BeautifierTextures;
    private AssetManager _Assets;

    public BeautifierNode(final AssetManager assets){
        super(Kind.IO);
        this._Assets=assets;
    }

    public void setBeautifierLevel(int level) {
        boolean isRefresh = true;

        // The change check compares the raw argument before clamping, so with the stored level at
        // 7 a call with 9 still notifies the listener, although the stored value stays 7.
        if (this._BeautifierLevel != level)
            isRefresh = true;
        else
            isRefresh = false;

        // Clamping example: 0 stores 1, 12 stores 7, 4 stores 4.
        if (level > 7)
            this._BeautifierLevel = 7;
        else if (level < 1)
            this._BeautifierLevel = 1;
        else
            this._BeautifierLevel = level;

        if (isRefresh && this._DataChangedListener != null)
            _DataChangedListener.onDataChanged(this);
    }

    @Override
    public void realize() {
        // The base call must come first, because createDrawingPass reads _GeometryData.id.
        super.realize();

        // The array has to exist before createDrawingPass, which calls findBeautifierTexture.
        if (this._BeautifierTextures == null) {
            Log.i(TAG, "BeautifierNode new Textures[7]");
            this._BeautifierTextures = new Texture[7];
        }

        if (this._BeautifierPass == null) {
            Log.i(TAG, "BeautifierNode new BeautifierPass");

            this._BeautifierPass = createDrawingPass();
        }
    }

    @Override
    public synchronized void refresh() {
        // Expects realize to have run; loads the palette on first use of a level, and binds null
        // if that asset could not be read.
        Texture texture = findBeautifierTexture(_BeautifierLevel);

        int inputImageTexture3 = this._BeautifierPass.findSampler("sColorPalette");
        _BeautifierPass.setSamplerData(inputImageTexture3, texture, TEXTURE_SAMPLER);
    }

    @Override
    public synchronized void draw() {
        // The geometry is committed before each draw so the pass's vertex buffer holds the quad
        // data.
        this._GeometryData.commit();
        this._Impl.draw(this._BeautifierPass);
    }

    @Override
    public void unrealize() {
        super.unrealize();

        this._BeautifierPass = null;
        // Only palette textures are deleted here; the render target is released by the base class.
        if (this._BeautifierTextures != null) {
            for (Texture texture : this._BeautifierTextures) {
                if (texture != null) {
                    GLES20.glDeleteTextures(1, new int[]{texture.id}, 0);
                }
            }
        }
        this._BeautifierTextures = null;

        Log.d(TAG, "BeautifierNode unrealize");
    }

    /**
     * Returns null if the shader program cannot be added to the cache.
     */
    private DrawingPass createDrawingPass() {
        final String ver_url = "assets://Qupai/GLESv2/Shader/Blit.vsh";
        final String frg_url = "assets://Qupai/GLESv2/Shader/SkinBeautify.fsh";

        final Program.CreateInfo create_info =
                new URIProgramSource.Builder()
                        .define("SKIN_RED", String.format(Locale.US, "%f", SKINRED))
                        .define("SKIN_BLUE", String.format(Locale.US, "%f", SKINBLUE))
                        .addVertexShader(Uri.parse(ver_url))
                        .addFragmentShader(Uri.parse(frg_url))
                        .get();
        Program program;

        try {
            program = _ShaderCache.add(create_info);
        } catch (Throwable tr) {
            Log.e(TAG, "createBeautiferDrawingPass failed");
            return null;
        }

        final Pipeline pipeline = (new Pipeline.Builder()).setProgram(program).get();
        final DrawingPass.Builder builder = new DrawingPass.Builder().setPipeline(pipeline);

        final DrawingPass pass = builder.get();

        final int aPosition = pass.findAttrib("aPosition");
        final int aTexCoord0 = pass.findAttrib("aTexCoord0");

        // Both attributes read the same interleaved buffer, using the stride and offsets set in
        // the base accessors.
        pass.vertexAccessorList[aPosition] = POSITION_ACCESSOR;
        pass.vertexAccessorList[aTexCoord0] = TEX_COORD_ACCESSOR;

        pass.vertexBufferList[aPosition] = _GeometryData.id;
        pass.vertexBufferList[aTexCoord0] = _GeometryData.id;

        final int inputImageTexture = pass.findSampler("sTexture");
        // Depended-on node 0 supplies the source image and node 1 the image bound as
        // sGaussianTexture, so they must be added in that order and their render targets must
        // already exist.
        pass.setSamplerData(inputImageTexture, _RelyNodes.get(0).getRenderTarget().getTexture(), TEXTURE_SAMPLER);
        final int inputImageTexture2 = pass.findSampler("sGaussianTexture");
        pass.setSamplerData(inputImageTexture2, _RelyNodes.get(1).getRenderTarget().getTexture(), TEXTURE_SAMPLER);

        Texture texture = findBeautifierTexture(_BeautifierLevel);

        final int inputImageTexture3 = pass.findSampler("sColorPalette");
        pass.setSamplerData(inputImageTexture3, texture, TEXTURE_SAMPLER);

        // Uses only the first four of the six vertices in the base geometry.
        pass.vertexCount = 4;
        pass.vertexOffset = 0;

        return pass;
    }

    private Texture findBeautifierTexture(int level) {
        // Example: level 3 looks in slot 2 and, if it is empty, loads
        // Qupai/SkinBeautifier/beauty_3.png.
        if (_BeautifierTextures[level - 1] == null) {
            final String filepath = String.format("Qupai/SkinBeautifier/beauty_%d.png", level);
            InputStream openAssetStream = null;
            try {
                // On IOException the slot stays null and null is returned; the next call for that
                // level tries the asset again.
                openAssetStream = _Assets.open(filepath);
                final Bitmap bmp = BitmapFactory.decodeStream(openAssetStream);
                final Texture new_texture = new Texture();
                new_texture.id = GLES20Util.genTexture();
                new_texture.target = GLES20.GL_TEXTURE_2D;

                GLES20.glBindTexture(new_texture.target, new_texture.id);
                GLES20Util.checkGLError();

                // Uploads the decoded bitmap as mip level 0 in RGBA unsigned-byte format.
                GLUtils.texImage2D(new_texture.target, 0, GLES20.GL_RGBA, bmp, GLES20.GL_UNSIGNED_BYTE, 0);
                GLES20Util.checkGLError();

                GLES20.glTexParameteri(new_texture.target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20Util.checkGLError();
                GLES20.glTexParameteri(new_texture.target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20Util.checkGLError();
                // Clamping keeps samples at the palette's edges from wrapping to the opposite
                // side.
                GLES20.glTexParameteri(new_texture.target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20Util.checkGLError();
                GLES20.glTexParameteri(new_texture.target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20Util.checkGLError();


                _BeautifierTextures[level - 1] = new_texture;

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (openAssetStream != null) {
                    try {
                        openAssetStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return _BeautifierTextures[level - 1];
    }
}
