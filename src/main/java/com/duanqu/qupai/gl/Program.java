/*
 * Compiles a vertex and a fragment shader from source text and links them into a GL program on the
 * calling thread's current context. A compile or link failure throws a RuntimeException carrying
 * the GL info log, after deleting each GL object made so far. ShaderCache builds Programs from a
 * CreateInfo and releases them.
 */
package com.duanqu.qupai.gl;

import android.content.res.AssetManager;
import android.opengl.GLES20;

import java.io.IOException;

/**
 * Linked GL program.
 */
public class Program {

    /**
     * Source of a program; equal infos give the same program in a ShaderCache.
     */
    public static abstract class CreateInfo {
        /**
         * Sources are read through the AssetManager; an IOException passes out of ShaderCache.add
         * and no program is built.
         */
        public abstract String getVertexSource(AssetManager assets) throws IOException;

        public abstract String getFragmentSource(AssetManager assets) throws IOException;
    }

    public final int id;

    Program(String vertex_source, String fragment_source) {
        final int vs = compile(GLES20.GL_VERTEX_SHADER, vertex_source);
        final int fs;
        try {
            fs = compile(GLES20.GL_FRAGMENT_SHADER, fragment_source);
        } catch (RuntimeException e) {
            GLES20.glDeleteShader(vs);
            throw e;
        }
        id = GLES20.glCreateProgram();
        GLES20.glAttachShader(id, vs);
        GLES20.glAttachShader(id, fs);
        GLES20.glLinkProgram(id);
        // Deleting attached shaders only flags them; GL frees them once the program itself is
        // deleted, so no separate cleanup is needed later.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        final int[] status = new int[1];
        GLES20.glGetProgramiv(id, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            // The log is read before glDeleteProgram, since the program id is invalid afterwards.
            final String log = GLES20.glGetProgramInfoLog(id);
            GLES20.glDeleteProgram(id);
            throw new RuntimeException("program link failed: " + log);
        }
    }

    public int getAttribLocation(String name) {
        return GLES20.glGetAttribLocation(id, name);
    }

    public int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(id, name);
    }

    /**
     * Called by ShaderCache.clear; the id must not be used afterwards.
     */
    void release() {
        GLES20.glDeleteProgram(id);
    }

    private static int compile(int type, String source) {
        final int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        final int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            final String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("shader compile failed: " + log);
        }
        return shader;
    }
}
