/*
 * Base type for the render-graph nodes: it holds the renderer, shader cache, a shared full-screen
 * quad, an optional offscreen render target, the nodes it reads from, the output size, a change
 * listener and a lifecycle state. Subclasses call realize first to wrap the quad, then build
 * passes that read _GeometryData.id and the render targets of _RelyNodes. setSize must come before
 * createRenderTarget, and setShaderCache before a subclass realize. unrealize drops the quad and
 * releases the target.
 */
package com.duanqu.qupai.render;

import android.opengl.GLES20;
import android.util.Log;

import com.duanqu.qupai.gl.ArrayGeometryData;
import com.duanqu.qupai.gl.RendererImpl;
import com.duanqu.qupai.gl.Sampler;
import com.duanqu.qupai.gl.ShaderCache;
import com.duanqu.qupai.gl.VertexAccessor;

import java.util.ArrayList;
import java.util.List;

/**
 *node类（逻辑节点）
 */

public abstract class Node {
    //图形渲染工具类
    protected RendererImpl _Impl;
    //图形渲染目标
    protected RenderTarget _Target;
    //图形缓存器
    protected ShaderCache _ShaderCache ;
    //图形缓存
    protected ArrayGeometryData _GeometryData;
    //GPU处理顶点数据的接口
    protected static final VertexAccessor POSITION_ACCESSOR = new VertexAccessor(2, GLES20.GL_FLOAT, 16, 0);
    /**
     * The stride is 16 bytes, one vertex of four floats, with position at byte 0 and texture
     * coordinates at byte 8.
     */
    protected static final VertexAccessor TEX_COORD_ACCESSOR = new VertexAccessor(2, GLES20.GL_FLOAT, 16, 8);
    //采样器
    public static final Sampler TEXTURE_SAMPLER = new Sampler(GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
    protected final static Sampler LUT_SAMPLER = new Sampler(GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
    //node节点类型
    private Kind _Kind;
    //node节点依赖的节点
    protected List<Node> _RelyNodes;
    //输出图像的宽度和高度
    protected int _OutWidth;
    protected int _OutHeight;
    //数据改变的监听接口
    protected OnDataChangedListener _DataChangedListener;
    //node节点当前对象的状态
    private STATE _State;

    /**
     *图形数据
     */
    private final float _GeometryDataContent[] = new float[]{
            -1.0f, -1.0f, 0.0f, 0.0f,
            -1.0f, 1.0f, 0.0f, 1.0f,
            1.0f, -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 1.0f, 1.0f,
            1.0f, -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 1.0f, 1.0f,
    };
    /**
     *资源路径
     */
    protected final static String SHADER_BASE_URL = "assets://Qupai/GLESv2/Shader/";



    public Node(Kind kind) {
        //实例化工具参数
        this._Impl = new RendererImpl();
        this._RelyNodes = new ArrayList<Node>();

        this._Kind = kind;
    }

    public void setState(STATE state) {
        _State = state;
    }

    public STATE getState() {
        return _State;
    }

    public Kind getKind() {
        return this._Kind;
    }

    public void setDataChangedListener(OnDataChangedListener listener) {
        this._DataChangedListener = listener;
    }

    public void createRenderTarget() {
        // Created once; a later setSize does not resize it until unrealize releases it, and
        // creating it needs a current GL context.
        if (this._Target == null) {
            Log.i("Node", "Node ceate Render Target");
            this._Target = new RenderTargetImpl(_OutWidth, _OutHeight);
        }
    }

    public RenderTarget getRenderTarget() {
        return this._Target;
    }

    public void setShaderCache(ShaderCache shaderCache) {
        this._ShaderCache = shaderCache;
    }

    public void setSize(int outWidth, int outHeight) {
        this._OutWidth = outWidth;
        this._OutHeight = outHeight;
    }

    public void addRelyNode(Node relyNode) {
        // Duplicates are ignored, and insertion order matters because subclasses read the
        // dependencies by index.
        if (!this._RelyNodes.contains(relyNode))
            this._RelyNodes.add(relyNode);
    }


    public void clearRelyNode() {
        this._RelyNodes.clear();
    }


    public void realize() {
        // Wraps the quad only once; subclasses call this before building passes that use its id.
        if (_GeometryData == null)
            this._GeometryData = ArrayGeometryData.wrap(
                    this._GeometryDataContent
            );
    }


    public void unrealize() {
        // Subclasses clear their own passes after this call, so realize rebuilds everything.
        this._GeometryData = null;

        if (this._Target != null) {
            this._Target.release();
            this._Target = null;
        }
    }


    public abstract void draw();


    public abstract void refresh();

    /**
     * BeautifierNode calls onDataChanged when its level changes.
     */
    interface OnDataChangedListener {
        void onDataChanged(Node node);
    }

    public enum Kind {IO, BLEND};
    public enum STATE {UNREALIZED, REALIZED}
}
