/*
 * Builds shader source text from files named by uris, read from app assets or the file system. The
 * Builder gathers defines and ordered vertex and fragment uri lists; get copies them into an
 * immutable source. Each getter then emits the define lines followed by the files' text. equals
 * and hashCode cover all three collections, so a ShaderCache compiles equal sources once.
 */
package com.duanqu.qupai.gl;

import android.content.res.AssetManager;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Program source read from "assets://path" or file uris. Each shader is its files joined in the
 * order added, after one "#define name value" line per define.
 */
public class URIProgramSource extends Program.CreateInfo {

    public static class Builder {
        private final LinkedHashMap<String, String> _Defines = new LinkedHashMap<String, String>();
        private final List<Uri> _VertexShaders = new ArrayList<Uri>();
        private final List<Uri> _FragmentShaders = new ArrayList<Uri>();

        /**
         * Defining a name again replaces its value but keeps its first position in the emitted
         * define lines.
         */
        public Builder define(String name, String value) {
            _Defines.put(name, value);
            return this;
        }

        public Builder addVertexShader(Uri uri) {
            _VertexShaders.add(uri);
            return this;
        }

        public Builder addFragmentShader(Uri uri) {
            _FragmentShaders.add(uri);
            return this;
        }

        public URIProgramSource get() {
            return new URIProgramSource(this);
        }
    }

    private static final String ASSET_PREFIX = "assets://";

    private final LinkedHashMap<String, String> _Defines;
    private final List<Uri> _VertexShaders;
    private final List<Uri> _FragmentShaders;

    /**
     * Copies keep a built source, and its hash as a cache key, unchanged when the builder is
     * reused.
     */
    private URIProgramSource(Builder builder) {
        _Defines = new LinkedHashMap<String, String>(builder._Defines);
        _VertexShaders = new ArrayList<Uri>(builder._VertexShaders);
        _FragmentShaders = new ArrayList<Uri>(builder._FragmentShaders);
    }

    @Override
    public String getVertexSource(AssetManager assets) throws IOException {
        return build(assets, _VertexShaders);
    }

    @Override
    public String getFragmentSource(AssetManager assets) throws IOException {
        return build(assets, _FragmentShaders);
    }

    private String build(AssetManager assets, List<Uri> list) throws IOException {
        final StringBuilder sb = new StringBuilder();
        // Defines come first, one per line: define("A", "1") emits "#define A 1".
        for (Map.Entry<String, String> e : _Defines.entrySet()) {
            sb.append("#define ").append(e.getKey()).append(' ').append(e.getValue()).append('\n');
        }
        for (Uri uri : list) {
            // A newline after each file stops a file without a trailing newline from running into
            // the next.
            sb.append(read(assets, uri)).append('\n');
        }
        return sb.toString();
    }

    private static String read(AssetManager assets, Uri uri) throws IOException {
        final String s = uri.toString();
        // Any other uri is opened as a file at its path.
        final InputStream in = s.startsWith(ASSET_PREFIX)
                ? assets.open(s.substring(ASSET_PREFIX.length()))
                : new FileInputStream(uri.getPath());
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buf = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read reports the end.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading or decoding throws.
            in.close();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof URIProgramSource)) {
            return false;
        }
        final URIProgramSource other = (URIProgramSource) o;
        return _Defines.equals(other._Defines) && _VertexShaders.equals(other._VertexShaders)
                && _FragmentShaders.equals(other._FragmentShaders);
    }

    @Override
    public int hashCode() {
        // Combines the same three collections equals compares, so equal sources hash equally.
        return (_Defines.hashCode() * 31 + _VertexShaders.hashCode()) * 31 + _FragmentShaders.hashCode();
    }
}
