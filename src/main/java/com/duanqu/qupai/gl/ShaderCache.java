/*
 * Caches Programs keyed by their CreateInfo, so equal infos share one compiled program. Keys
 * depend on CreateInfo equals and hashCode. Needs a current GL context.
 */
package com.duanqu.qupai.gl;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.HashMap;

/**
 * Programs built from their CreateInfo, once per distinct info. Needs a current GL context.
 */
public class ShaderCache {

    private final AssetManager _Assets;
    private final HashMap<Program.CreateInfo, Program> _Programs = new HashMap<Program.CreateInfo, Program>();

    public ShaderCache(AssetManager assets) {
        _Assets = assets;
    }

    /**
     * If reading or building throws, nothing is stored and the next call tries again.
     */
    public Program add(Program.CreateInfo info) throws IOException {
        Program program = _Programs.get(info);
        if (program == null) {
            program = new Program(info.getVertexSource(_Assets), info.getFragmentSource(_Assets));
            _Programs.put(info, program);
        }
        return program;
    }

    /**
     * Deletes each cached GL program; Programs handed out before become invalid.
     */
    public void clear() {
        for (Program p : _Programs.values()) {
            p.release();
        }
        _Programs.clear();
    }
}
