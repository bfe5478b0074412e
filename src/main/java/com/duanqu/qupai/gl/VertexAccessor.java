package com.duanqu.qupai.gl;

/**
 * Layout of one vertex attribute in a buffer: component count, component type, stride and
 * offset in bytes.
 */
public class VertexAccessor {
    public final int size;
    public final int type;
    public final int stride;
    public final int offset;

    public VertexAccessor(int size, int type, int stride, int offset) {
        this.size = size;
        this.type = type;
        this.stride = stride;
        this.offset = offset;
    }
}
