/*
 * Realizes render nodes against a ShaderCache that only captures shader sources, because programs
 * can't be linked without GL. One test checks that each node's programs declare the attribute and
 * uniform names the node binds. The other checks that float #defines written into shaders keep a
 * decimal point under a German default locale.
 */
package com.duanqu.qupai.render;

import android.content.res.AssetManager;
import android.graphics.Rect;

import com.duanqu.qupai.gl.Program;
import com.duanqu.qupai.gl.ShaderCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RendererClientTest {

    private final AssetManager assets = RuntimeEnvironment.getApplication().getAssets();

    /** Realizes the node and returns the sources of every program it asks for, read by its URIProgramSource
     *  (linking them needs a GL context, which isn't here). */
    private String sources(Node node) {
        final StringBuilder sb = new StringBuilder();
        node.setShaderCache(new ShaderCache(assets) {
            @Override
            public Program add(Program.CreateInfo info) throws java.io.IOException {
                sb.append(info.getVertexSource(assets)).append(info.getFragmentSource(assets));
                // The sources are captured before this throw, so nothing is linked.
                throw new IllegalStateException("no GL context");
            }
        });
        node.setSize(480, 480);
        node.realize();
        return sb.toString();
    }

    private static void declared(String src, String... names) {
        for (String name : names) {
            // Matches text such as uniform mat4 uTexTransform; which is a qualifier, a one-word
            // type, the name and a semicolon.
            assertTrue(name, Pattern.compile("(attribute|uniform) \\w+ " + name + ";").matcher(src).find());
        }
    }

    @Test
    public void eachNodesProgramsDeclareTheNamesTheNodeBinds() {
        CameraNode camera = new CameraNode();
        // A 640 by 480 input cropped to a 480 by 480 square at its left edge.
        camera.setInputSize(640, 480, new Rect(0, 0, 480, 480));
        declared(sources(camera), "aPosition", "aTexCoord0", "uTexTransform", "uPositionTransform", "sTexture");
        declared(sources(new BlurNode(1, 1)), "aPosition", "aTexCoord0", "sTexture");
        declared(sources(new BeautifierNode(assets)), "aPosition", "aTexCoord0", "sTexture", "sGaussianTexture", "sColorPalette");
        WatermarkNode watermark = new WatermarkNode(assets);
        watermark.setWatermark("/none.png", 14, 14, WatermarkNode.TOPRIGHT);
        declared(sources(watermark), "aPosition", "aTexCoord0", "sTexture");
    }

    @Test
    public void shaderDefinesKeepTheirDecimalPointOnACommaLocalePhone() {
        Locale was = Locale.getDefault();
        // Germany formats decimals with a comma, so locale-dependent formatting would write 0,5
        // instead of 0.5.
        Locale.setDefault(Locale.GERMANY);
        try {
            String src = sources(new BeautifierNode(assets)) + sources(new BlurNode(1, 1));
            // Confirms that the defines exist, so the loop below can't pass just because nothing
            // matched.
            assertTrue(src, src.contains("#define SKIN_RED ") && src.contains("#define CONVOLVE_1D_CO0 "));
            Matcher define = Pattern.compile("#define (SKIN_RED|SKIN_BLUE|CONVOLVE_1D_CO\\d+) (.*)").matcher(src);
            while (define.find()) {
                // Each value must be digits, then a dot, then digits.
                assertTrue(define.group(), define.group(2).matches("\\d+\\.\\d+"));
            }
        } finally {
            Locale.setDefault(was);
        }
    }
}
