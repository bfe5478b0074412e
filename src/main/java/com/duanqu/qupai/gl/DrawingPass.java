package com.duanqu.qupai.gl;

import java.util.ArrayList;
import java.util.List;

/**
 * One draw call: vertex buffers and accessors indexed by attribute location, samplers (each on its
 * own texture unit) and uniform values. Vertices are drawn as a triangle strip.
 */
public class DrawingPass {

    public static final int MAX_VERTEX_ATTRIBS = 16;

    public static class Builder {
        private Pipeline _Pipeline;

        public Builder setPipeline(Pipeline pipeline) {
            _Pipeline = pipeline;
            return this;
        }

        public DrawingPass get() {
            return new DrawingPass(_Pipeline);
        }
    }

    static class SamplerSlot {
        final String name;
        final int location;
        Texture texture;
        Sampler sampler;

        SamplerSlot(String name, int location) {
            this.name = name;
            this.location = location;
        }
    }

    static class UniformData {
        final int location;
        float[] data;
        int offset;

        UniformData(int location) {
            this.location = location;
        }
    }

    public final Pipeline pipeline;
    public final int[] vertexBufferList = new int[MAX_VERTEX_ATTRIBS];
    public final VertexAccessor[] vertexAccessorList = new VertexAccessor[MAX_VERTEX_ATTRIBS];
    public int vertexCount;
    public int vertexOffset;

    final List<SamplerSlot> samplerList = new ArrayList<SamplerSlot>();
    final List<UniformData> uniformList = new ArrayList<UniformData>();

    private DrawingPass(Pipeline pipeline) {
        this.pipeline = pipeline;
    }

    public int findAttrib(String name) {
        return pipeline.program.getAttribLocation(name);
    }

    public int findUniform(String name) {
        return pipeline.program.getUniformLocation(name);
    }

    /**
     * Index of the sampler, which is also its texture unit.
     */
    public int findSampler(String name) {
        for (int i = 0; i < samplerList.size(); i++) {
            if (samplerList.get(i).name.equals(name)) {
                return i;
            }
        }
        samplerList.add(new SamplerSlot(name, pipeline.program.getUniformLocation(name)));
        return samplerList.size() - 1;
    }

    public void setSamplerData(int index, Texture texture, Sampler sampler) {
        final SamplerSlot slot = samplerList.get(index);
        slot.texture = texture;
        slot.sampler = sampler;
    }

    /**
     * data is read at draw time from offset on: 16 values set a mat4, 9 a mat3, 1 to 4 a vector.
     */
    public void setUniformData(int location, float[] data, int offset) {
        UniformData u = null;
        for (UniformData item : uniformList) {
            if (item.location == location) {
                u = item;
                break;
            }
        }
        if (u == null) {
            u = new UniformData(location);
            uniformList.add(u);
        }
        u.data = data;
        u.offset = offset;
    }
}
