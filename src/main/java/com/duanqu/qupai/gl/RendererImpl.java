/*
 * Issues one draw per DrawingPass: binds the pass's program, enables and points its vertex
 * attributes, binds each textured sampler to the texture unit equal to its list index, uploads the
 * uniforms, draws a triangle strip, then disables the attributes again. GL errors are logged, not
 * thrown.
 */
package com.duanqu.qupai.gl;

import android.opengl.GLES20;

/**
 * Executes DrawingPasses on the current GL context.
 */
public class RendererImpl {

    public void draw(DrawingPass pass) {
        GLES20.glUseProgram(pass.pipeline.program.id);

        // Array index i is the attribute location; slots with no accessor are skipped, and
        // a.offset is a byte offset into the buffer bound for that slot.
        for (int i = 0; i < DrawingPass.MAX_VERTEX_ATTRIBS; i++) {
            final VertexAccessor a = pass.vertexAccessorList[i];
            if (a == null) {
                continue;
            }
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, pass.vertexBufferList[i]);
            GLES20.glEnableVertexAttribArray(i);
            GLES20.glVertexAttribPointer(i, a.size, a.type, false, a.stride, a.offset);
        }
        // The attribute pointers keep the buffers they were set with, so unbinding here does not
        // affect the draw.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // The list index is the texture unit: the sampler at index 2 uses GL_TEXTURE2 and its
        // uniform is set to 2. Slots with no texture are skipped.
        for (int unit = 0; unit < pass.samplerList.size(); unit++) {
            final DrawingPass.SamplerSlot slot = pass.samplerList.get(unit);
            if (slot.texture == null) {
                continue;
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
            GLES20.glBindTexture(slot.texture.target, slot.texture.id);
            // These parameters are stored in the texture object itself, so they stay in effect for
            // later draws of that texture.
            if (slot.sampler != null) {
                GLES20.glTexParameteri(slot.texture.target, GLES20.GL_TEXTURE_WRAP_S, slot.sampler.wrapS);
                GLES20.glTexParameteri(slot.texture.target, GLES20.GL_TEXTURE_WRAP_T, slot.sampler.wrapT);
                GLES20.glTexParameteri(slot.texture.target, GLES20.GL_TEXTURE_MIN_FILTER, slot.sampler.minFilter);
                GLES20.glTexParameteri(slot.texture.target, GLES20.GL_TEXTURE_MAG_FILTER, slot.sampler.magFilter);
            }
            GLES20.glUniform1i(slot.location, unit);
        }

        for (DrawingPass.UniformData u : pass.uniformList) {
            if (u.data == null) {
                continue;
            }
            // The count of values left after offset picks the call, e.g. length 20 with offset 4
            // leaves 16 and sets a mat4; counts other than 16, 9 and 1 to 4 set nothing.
            switch (u.data.length - u.offset) {
            case 16:
                // Transpose is false, so matrices are read in column-major order.
                GLES20.glUniformMatrix4fv(u.location, 1, false, u.data, u.offset);
                break;
            case 9:
                GLES20.glUniformMatrix3fv(u.location, 1, false, u.data, u.offset);
                break;
            case 4:
                GLES20.glUniform4fv(u.location, 1, u.data, u.offset);
                break;
            case 3:
                GLES20.glUniform3fv(u.location, 1, u.data, u.offset);
                break;
            case 2:
                GLES20.glUniform2fv(u.location, 1, u.data, u.offset);
                break;
            case 1:
                GLES20.glUniform1fv(u.location, 1, u.data, u.offset);
                break;
            }
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, pass.vertexOffset, pass.vertexCount);

        // Only attributes this pass enabled are disabled, so a later pass using fewer attributes
        // does not inherit enabled arrays.
        for (int i = 0; i < DrawingPass.MAX_VERTEX_ATTRIBS; i++) {
            if (pass.vertexAccessorList[i] != null) {
                GLES20.glDisableVertexAttribArray(i);
            }
        }
        GLES20Util.checkGLError();
    }
}
