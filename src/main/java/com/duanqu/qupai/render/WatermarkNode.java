/*
 * Overlays a bitmap on the rendered frame at one corner. setWatermark stores the image path, pixel
 * margins and corner. realize loads the image into a GL texture, builds a four-vertex quad in clip
 * space from the output size and the image size, and makes a drawing pass that samples that
 * texture with the blit shaders. draw commits the quad and runs the pass. If the image cannot be
 * decoded, needWatermark returns false for the rest of the node's life, because nothing sets the
 * flag back to true.
 */
package com.duanqu.qupai.render;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.duanqu.qupai.gl.ArrayGeometryData;
import com.duanqu.qupai.gl.DrawingPass;
import com.duanqu.qupai.gl.GLES20Util;
import com.duanqu.qupai.gl.Pipeline;
import com.duanqu.qupai.gl.Program;
import com.duanqu.qupai.gl.Texture;
import com.duanqu.qupai.gl.URIProgramSource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class WatermarkNode extends Node {
    private static final String TAG = "WatermarkNode";

    /**
     * Texture holding the loaded image; realize and unrealize delete it.
     */
    private Texture mTexture;

    private String mWatermark;

    private boolean mNeedWatermark = true;

    private AssetManager mAsset;
    
    /**
     * Image size in pixels, set by loadWatermark and used to size the quad.
     */
    private int mWidth;
    private int mHeight;

    private DrawingPass mWatermarkPass;
    
    /**
     * Margins in pixels from the chosen corner; defaults are 14 pixels at the top right.
     */
    private int mDx = 14;
    private int mDy = 14;
    private int mSite = TOPRIGHT;
    
    public static final int TOPRIGHT = 1;
    public static final int TOPLEFT = 2;
    public static final int BOTTOMRIGHT = 3;
    public static final int BOTTOMLEFT = 4;

    public WatermarkNode(AssetManager asset) {
        super(Kind.BLEND);
        mAsset = asset;
    }

    /**
     * Only stores the values; they take effect at the next realize. A site other than the four
     * corner constants makes realize throw IllegalArgumentException, and a null path makes
     * needWatermark false.
     */
    public void setWatermark(String watermark, int dx, int dy, int site) {
        mWatermark = watermark;
        mDx = dx;
        mDy = dy;
        mSite = site;
    }

    public boolean needWatermark() {
        return mWatermark != null && mNeedWatermark;
    }

    @Override
    public void realize() {
        super.realize();
        // Deleting the old texture lets a repeat realize with a new image reuse the node without
        // keeping the previous texture.
        if (mTexture != null) {
            GLES20.glDeleteTextures(1, new int[]{mTexture.id}, 0);
        }
        // Loading comes first because the quad below uses mWidth and mHeight, which loadWatermark
        // sets.
        mTexture = loadWatermark();
        _GeometryData = ArrayGeometryData.wrap(getGeometryDataContent(mSite, _OutWidth, _OutHeight, mWidth, mHeight, mDx, mDy));
        // The pass is built after the geometry and texture because it binds both of them.
        mWatermarkPass = createDrawingPass();
    }

    @Override
    public void unrealize() {
        super.unrealize();

        if (mTexture != null) {
            GLES20.glDeleteTextures(1, new int[]{mTexture.id}, 0);
        }
        mTexture = null;
    }

    /**
     * Nothing is recomputed per frame; the quad and texture only change at realize.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void draw() {
        _GeometryData.commit();
        _Impl.draw(mWatermarkPass);
    }

    // Four vertices (x, y, s, t) of the watermark quad in clip space, placed at the given corner.
    private static float[] getGeometryDataContent(int site, int target_width, int target_height, int pic_width, int pic_height, int dx, int dy) {
        // Pixels map to clip space as px*2/size-1, and vertices run lower-left, lower-right,
        // upper-left, upper-right. The t coordinate is 0 on the upper edge because the bitmap's
        // top row is uploaded at t=0. For TOPRIGHT with a 720-wide target, a 100-wide image and dx
        // 14, left x = 1-228/720 ≈ 0.683 and right x = 1-28/720 ≈ 0.961.
        float[] retArr;
        switch (site){
            case TOPRIGHT:
                retArr = new float[]{
                        1.0f - ((dx + pic_width) * 2.0f / target_width),    1.0f - ((dy + pic_height) * 2 / (float)target_height),    0.0f, 1.0f,
                        1.0f - dx * 2.0f / target_width,    1.0f - ((dy + pic_height) * 2 / (float)target_height),    1.0f, 1.0f,
                        1.0f - ((dx + pic_width) * 2.0f / target_width),    1.0f - dy * 2.0f / target_height,    0.0f, 0.0f,
                        1.0f - dx * 2.0f / target_width,    1.0f - dy * 2.0f / target_height,    1.0f, 0.0f
                };
                break;
            case TOPLEFT:
                retArr = new float[]{
                        dx * 2.0f / target_width + -1.0f,    1.0f - ((dy + pic_height) * 2 / (float)target_height),    0.0f, 1.0f,
                        (dx + pic_width) * 2.0f / target_width + -1.0f,    1.0f - ((dy + pic_height) * 2 / (float)target_height),    1.0f, 1.0f,
                        dx * 2.0f / target_width + -1.0f,   1.0f - dy * 2.0f / target_height,    0.0f, 0.0f,
                        (dx + pic_width) * 2.0f / target_width + -1.0f,    1.0f - dy * 2.0f / target_height,    1.0f, 0.0f
                };
                break;
            case BOTTOMRIGHT:
                retArr = new float[]{
                        1.0f - ((dx + pic_width) * 2.0f / target_width),    dy * 2.0f / target_height + -1.0f,    0.0f, 1.0f,
                        1.0f - dx * 2.0f / target_width,    dy * 2.0f / target_height + -1.0f,    1.0f, 1.0f,
                        1.0f - ((dx + pic_width) * 2.0f / target_width),   (dy + pic_height) * 2.0f / target_height + -1.0f,    0.0f, 0.0f,
                        1.0f - dx * 2.0f / target_width,    (dy + pic_height) * 2.0f / target_height + -1.0f,    1.0f, 0.0f
                };
                break;
            case BOTTOMLEFT:
                retArr = new float[]{
                        dx * 2.0f / target_width + -1.0f,    dy * 2.0f / target_height + -1.0f,    0.0f, 1.0f,
                        (dx + pic_width) * 2.0f / target_width + -1.0f,    dy * 2.0f / target_height + -1.0f,    1.0f, 1.0f,
                        dx * 2.0f / target_width + -1.0f,   (dy + pic_height) * 2.0f / target_height + -1.0f,    0.0f, 0.0f,
                        (dx + pic_width) * 2.0f / target_width + -1.0f,     (dy + pic_height) * 2.0f / target_height + -1.0f,    1.0f, 0.0f
                };
                break;
            default:
                // Any other site fails realize here.
                throw new IllegalArgumentException();
        }
        return retArr;

    }

    private DrawingPass createDrawingPass() {
        URIProgramSource.Builder builder = new URIProgramSource.Builder();

        builder.addFragmentShader(Uri.parse("assets://Qupai/GLESv2/Shader/Blit.fsh"));
        builder.addVertexShader(Uri.parse("assets://Qupai/GLESv2/Shader/Blit.vsh"));

        Program program = null;

        // If the shader program cannot be built, the failure is logged and no pass is returned.
        try {
            program = _ShaderCache.add(builder.get());
        } catch (Throwable e) {
            Log.e("QupaiRenderer", "failed to load filter", e);
            return null;
        }

        Pipeline pipeline = new Pipeline.Builder().setProgram(program).get();

        DrawingPass.Builder dpb = new DrawingPass.Builder().setPipeline(pipeline);

        DrawingPass desc = dpb.get();

        // Both attributes read the same interleaved buffer of x, y, s, t, and each gets its own
        // accessor to find its values.
        int aPosition = desc.findAttrib("aPosition");
        int aTexCoord0 = desc.findAttrib("aTexCoord0");

        desc.vertexBufferList[aPosition] = _GeometryData.id;
        desc.vertexBufferList[aTexCoord0] = _GeometryData.id;

        desc.vertexAccessorList[aPosition] = Node.POSITION_ACCESSOR;
        desc.vertexAccessorList[aTexCoord0] = Node.TEX_COORD_ACCESSOR;

        int sTexture = desc.findSampler("sTexture");

        // The sampler holds the texture loaded in this realize, so the pass has to be rebuilt
        // whenever the texture changes.
        desc.setSamplerData(sTexture, mTexture, Node.TEXTURE_SAMPLER);

        desc.vertexCount = 4;
        desc.vertexOffset = 0;

        return desc;
    }

    private Texture loadWatermark() {
        InputStream is = null;
        Texture result = null;
        try {
            Bitmap bitmap = null;
            if (mWatermark.startsWith("/")) {
                bitmap = BitmapFactory.decodeFile(mWatermark);
            } else {
                try {
                    if (mWatermark.startsWith("assets://")) {
                        is = mAsset.open(mWatermark.replace("assets://", ""));
                    } else {
                        is = mAsset.open(mWatermark);
                    }
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.e(TAG, "can not find watermark file with path '" + mWatermark + "'");
                }
            }

            // A missing file or a failed decode turns the watermark off for good, and no texture
            // is made.
            if (bitmap == null) {
                mNeedWatermark = false;
                return null;
            }

            mWidth = bitmap.getWidth();
            mHeight = bitmap.getHeight();

            result = new Texture();
            result.id = GLES20Util.genTexture();
            result.target = GLES20.GL_TEXTURE_2D;
            // The texture is bound first so that the upload and parameter calls below apply to it.
            GLES20.glBindTexture(result.target, result.id);
            GLES20Util.checkGLError();

            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap, GLES20.GL_UNSIGNED_BYTE, 0);
            GLES20Util.checkGLError();

            // Linear filtering without mipmaps is needed because only level 0 is uploaded; the
            // default minifying filter needs mipmaps, and without them the texture would not be
            // complete.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20Util.checkGLError();

            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20Util.checkGLError();

            // Clamping keeps edge samples from wrapping to the opposite side of the image, and
            // OpenGL ES 2.0 needs clamping for textures whose sides are not powers of two.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_CLAMP_TO_EDGE);
            GLES20Util.checkGLError();

            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_CLAMP_TO_EDGE);
            GLES20Util.checkGLError();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including the early return when no bitmap was
            // decoded.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
