/*
 * Copies the camera input texture into the node's output through a pass that transforms texture
 * coordinates and maps a crop rectangle, given in input pixels, onto the output with an
 * orthographic matrix. realize builds two passes, one for the normal crop and one with the crop
 * mirrored horizontally, each with its own pixel-space quad whose u coordinates are swapped in the
 * mirrored case. setInputSize, setInputTexture and setTexTransform must be called before realize,
 * because the geometry, sampler and position matrix are captured when the passes are created. On
 * each frame, draw picks a pass by the mirror flag, points it at the matching geometry, and pushes
 * the current texture transform.
 */
package com.duanqu.qupai.render;

import android.graphics.Rect;
import android.net.Uri;
import android.opengl.Matrix;
import android.util.Log;

import com.duanqu.qupai.gl.ArrayGeometryData;
import com.duanqu.qupai.gl.DrawingPass;
import com.duanqu.qupai.gl.Pipeline;
import com.duanqu.qupai.gl.Program;
import com.duanqu.qupai.gl.Texture;
import com.duanqu.qupai.gl.URIProgramSource;

/**
 * 相机渲染节点
 */

public class CameraNode extends Node {
    /**
     * 输入纹理
     */
    private Texture _InputTexture;
    /**
     * 纹理坐标变换矩阵
     */
    private float[] _TexTransform;
    /**
     * 位置变换矩阵
     */
    private float[] _PositionTransform;
    /**
     * 是否镜像翻转
     */
    private boolean _Mirrored;

    /**
     * Must be non-null before realize, which dereferences it to build both position matrices.
     */
    private Rect _Crop;
    /**
     * 输入的纹理宽度
     */
    private int _PreWidth;
    /**
     * 输入的纹理高度
     */
    private int _PreHeight;
    /**
     *DrawingPass对象（逻辑处理的包装）
     */
    private DrawingPass _CameraPass;

    //做镜像反转时的纹理坐标数据（未反转）
    private ArrayGeometryData _GeometryDataOriginal;
    //做镜像反转时的纹理坐标数据（已反转）
    private ArrayGeometryData _GeometryDataMirrored;

    private DrawingPass mirroredPass = null;


    public CameraNode() {
        super(Kind.IO);
    }

    //设置变换矩阵
    public void setTexTransform(float[] mat4) {
        _TexTransform = mat4;
    }

    //设置输入的纹理
    public void setInputTexture(Texture inputTex) {
        this._InputTexture = inputTex;
    }

    //设置输入的纹理大小
    public void setInputSize(int _PreWidth, int _PreHeight, Rect crop) {
        this._PreWidth = _PreWidth;
        this._PreHeight = _PreHeight;
        this._Crop = crop;
    }

    //镜像反转的参数
    public void isMirrored(boolean isMirrored) {
        this._Mirrored = isMirrored;
    }

    //初始化的做一些必要的操作
    @Override
    public void realize() {
        super.realize();

        Log.d("ContentValues", "CameraNode maybe need realize");

        // Built from the input size at first realize only; a later setInputSize has no effect on
        // it until unrealize clears it.
        if (this._GeometryDataOriginal == null) {
            Log.i("ContentValues", "CameraNode new GeometryData");
            this._GeometryDataOriginal = ArrayGeometryData.wrap(
                    getGeometryDataContent(_PreWidth, _PreHeight, false));
        }

        if (this._GeometryDataMirrored == null) {
            Log.i("ContentValues", "CameraNode new GeometryDataMirrored");
            this._GeometryDataMirrored = ArrayGeometryData.wrap(
                    getGeometryDataContent(_PreWidth, _PreHeight, true));
        }

        Rect mRect = new Rect();
        mRect.set(_Crop);
        // createDrawingPass reads _PositionTransform, so this matrix has to be set just before the
        // normal pass is built.
        _PositionTransform = orthoM(_Crop);

        if (_CameraPass == null) {
            Log.i("ContentValues", "CameraNode new CameraPass");
            this._CameraPass = this.createDrawingPass();
        }

        if (mirroredPass == null) {
            // Mirrors the crop about the input's vertical centre; for example, with width 720,
            // crop left 0 and right 640 becomes left 80 and right 720.
            mRect.set(_PreWidth - _Crop.right, _Crop.top, _PreWidth - _Crop.left, _Crop.bottom);
            // orthoM returns a new array, so this reassignment does not change the matrix already
            // given to the normal pass.
            _PositionTransform = orthoM(mRect);
            mirroredPass = this.createDrawingPass();
        }
    }

    @Override
    public void refresh() {
    }

    //数据处理
    @Override
    public void draw() {
        DrawingPass pass;
        pass = this._CameraPass;

        if (_Mirrored) {
            pass = mirroredPass;
        }

        // Slots are looked up each frame because either pass may be drawn.
        final int aPosition = pass.findAttrib("aPosition");
        final int aTexCoord0 = pass.findAttrib("aTexCoord0");

        // Both attributes come from one interleaved buffer, so they must name the same geometry as
        // the pass being drawn.
        pass.vertexBufferList[aPosition] = _Mirrored ? _GeometryDataMirrored.id : _GeometryDataOriginal.id;
        pass.vertexBufferList[aTexCoord0] = _Mirrored ? _GeometryDataMirrored.id : _GeometryDataOriginal.id;

        final int uTexTransform = pass.findUniform("uTexTransform");

        // Pushed every frame, so the latest array passed to setTexTransform takes effect without
        // rebuilding the passes.
        pass.setUniformData(uTexTransform, this._TexTransform, 0);

        // Only the geometry being drawn is committed.
        if (_Mirrored) {
            _GeometryDataMirrored.commit();
        } else {
            _GeometryDataOriginal.commit();
        }

        this._Impl.draw(pass);

    }

    @Override
    public void unrealize() {
        super.unrealize();
        Log.d("ContentValues", "CameraNode unrealize");
        _GeometryDataOriginal = null;
        _GeometryDataMirrored = null;
        _CameraPass = null;
        mirroredPass = null;
    }

    /**
     * Returns null if the shader program fails to load; both passes start on the unmirrored
     * geometry, and draw rebinds it.
     */
    private DrawingPass createDrawingPass() {
        final Program.CreateInfo create_info =
                new URIProgramSource.Builder()
                        .define("TEX_TRANSFORM", "1")
                        .define("VERT_TRANSFORM", "1")
                        .define("SAMPLER", "1")
                        .addFragmentShader(Uri.parse(SHADER_BASE_URL + "Blit.fsh"))
                        .addVertexShader(Uri.parse(SHADER_BASE_URL + "Blit.vsh"))
                        .get();

        Program program;

        try {
            program = _ShaderCache.add(create_info);
        } catch (final Throwable tr) {
            Log.e("QupaiRenderer", "failed to load filter", tr);
            return null;
        }

        final Pipeline pipeline = (new Pipeline.Builder()).setProgram(program).get();
        final DrawingPass.Builder builder = new DrawingPass.Builder().setPipeline(pipeline);

        final DrawingPass pass = builder.get();

        final int aPosition = pass.findAttrib("aPosition");
        final int aTexCoord0 = pass.findAttrib("aTexCoord0");
        pass.vertexBufferList[aPosition] = this._GeometryDataOriginal.id;
        pass.vertexBufferList[aTexCoord0] = this._GeometryDataOriginal.id;
        pass.vertexAccessorList[aPosition] = POSITION_ACCESSOR;
        pass.vertexAccessorList[aTexCoord0] = TEX_COORD_ACCESSOR;

        final int uTexTransform = pass.findUniform("uTexTransform");
        pass.setUniformData(uTexTransform, this._TexTransform, 0);

        final int uPositionTransform = pass.findUniform("uPositionTransform");
        pass.setUniformData(uPositionTransform, this._PositionTransform, 0);

        final int sTexture = pass.findSampler("sTexture");

        // The input texture is bound only here, so setInputTexture after realize does not reach
        // existing passes.
        pass.setSamplerData(sTexture, _InputTexture, TEXTURE_SAMPLER);

        pass.vertexCount = 4;
        pass.vertexOffset = 0;

        return pass;
    }

    /**
     * Each vertex is x, y in input pixels followed by u, v; for a 720×1280 input, the first vertex
     * is (0,1280) with texture coordinate (0,0), and the mirrored set swaps u between 0 and 1.
     */
    private static float[] getGeometryDataContent(float preWidth, float preHeight, boolean mirrored) {

        //数组的前两个数据代表几何坐标，后两个数据代表纹理坐标
        float[] data;


        if (!mirrored) {
            data = new float[]{
                    0, preHeight, 0, 0,
                    preWidth, preHeight, 1, 0,
                    0, 0, 0, 1,
                    preWidth, 0, 1, 1
            };
        } else {
            data = new float[]{
                    0, preHeight, 1, 0,
                    preWidth, preHeight, 0, 0,
                    0, 0, 1, 1,
                    preWidth, 0, 0, 1
            };
        }
        return data;
    }

    private static float[] orthoM(final Rect _Crop) {
        final float[] positionTransform = new float[16];

        // Bottom and top are passed as the crop's bottom and top, so pixel row crop.top maps to
        // clip y=+1 and crop.bottom maps to -1; with crop (0,0,720,1280), x=0 maps to -1 and x=720
        // maps to +1.
        Matrix.orthoM(positionTransform,
                0,
                _Crop.left,
                _Crop.right,
                _Crop.bottom,
                _Crop.top,
                1.0f,
                -1.0f
        );

        return positionTransform;
    }
}
