/*
 * Runs a one-dimensional Gaussian blur along the direction given by x and y over the output of the
 * first depended-on node. realize compiles five pass variants, for kernel radii 1, 2, 3, 4 and 7,
 * and draw picks one from the current blur radius. The kernel weights are computed on the CPU and
 * folded into pairs of taps. Those weights and their offsets are then compiled into each shader as
 * defines. Two nodes with crossed directions give a full 2D blur.
 */
package com.duanqu.qupai.render;

import android.net.Uri;
import android.util.Log;

import com.duanqu.qupai.gl.DrawingPass;
import com.duanqu.qupai.gl.Pipeline;
import com.duanqu.qupai.gl.Program;
import com.duanqu.qupai.gl.URIProgramSource;

import java.util.Locale;

/**
 *高斯模糊效果类
 */

public final class BlurNode extends Node {
    private final static String TAG="BlurNode";

    private DrawingPass[] _BlurPass;
    private int _BlurRadius=4;
    /**
     * Scales the tap offsets along each axis; for example x=1, y=0 blurs only horizontally.
     */
    private final int x;
    private final int y;
    /**
     * The same sigma is used for every radius, so larger radii only add smaller tail weights.
     */
    private static final float SIGMA = 2.0f;

    public BlurNode(final int x, final int y) {
        super(Kind.IO);
        this.x = x;
        this.y = y;
    }
    /**
     * The radius must be at least 1; draw maps it to a pass index, and values below 1 give a
     * negative index.
     */
    public void setBlurRadius(int radius){
        synchronized(this){
            this._BlurRadius=radius;
        }
    }

    @Override
    public void realize() {
        super.realize();

        if (_BlurPass == null) {
            Log.i(TAG, "BlurNode new DrawingPass[]");

            // Array index i holds the pass for radius i + 1, except index 4, which holds radius 7.
            this._BlurPass = new DrawingPass[]{
                    createDrawingPass(1),
                    createDrawingPass(2),
                    createDrawingPass(3),
                    createDrawingPass(4),
                    createDrawingPass(7)
            };
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void draw() {
        this._GeometryData.commit();
        // Example: radius 3 draws index 2 (the radius-3 pass); radius 6 or 10 draws index 4 (the
        // radius-7 pass).
        this._Impl.draw(_BlurPass[(_BlurRadius <= 4 ? (_BlurRadius - 1) : 4)]);
    }

    @Override
    public void unrealize() {
        super.unrealize();
        this._BlurPass = null;
        Log.d(TAG, "BlurNode unrealize");
    }

    private DrawingPass createDrawingPass(int radius) {

        final String ver_url1 = "assets://Qupai/GLESv2/Shader/Convolve1D.vsh";
        final String ver_url2 = "assets://Qupai/GLESv2/Shader/Convolve1DMain.vsh";
        final String frg_url1 = "assets://Qupai/GLESv2/Shader/Convolve1D.fsh";
        final String frg_url2 = "assets://Qupai/GLESv2/Shader/Convolve1DMain.fsh";

        // Gives radius + 1 one-sided weights, starting with the centre; for radius 2 that is w0,
        // w1 and w2.
        final float co[] = BlurNode.getGaussian(SIGMA, radius);
        final float off[] = new float[co.length];

        final URIProgramSource.Builder program_source_builder
                = new URIProgramSource.Builder();
        // Rewrites co and off in place, so the defines below receive the paired weights and their
        // offsets.
        optimizeSymmetricGaussian(co, off);
        for (int i = 0; i < co.length; i++) {
            program_source_builder.define("CONVOLVE_1D_CO" + i, String.format(Locale.US, "%f", co[i]));
            // Offsets are in units of 1/480 and scaled per axis; for example off 1.5 with x=1, y=0
            // gives "0.003125,0.0".
            final String offset = (off[i] / 480) * x + "," + (off[i] / 480) * y;
            program_source_builder.define("CONVOLVE_1D_OFF" + i, offset);
        }

        // The shader gets one varying per tap, and their number equals the number of one-sided
        // weights.
        program_source_builder.define("CONVOLVE_1D_VARYING_COUNT", String.format("%d", co.length));
        // Of the five variants built, only the radius-7 pass gets DARKEN.
        if(radius>4){
            program_source_builder.define("DARKEN", "1");
        }
        final Program.CreateInfo create_info = program_source_builder
                .define("VERT_TRANSFORM", "1")
                .addVertexShader(Uri.parse(ver_url1))
                .addVertexShader(Uri.parse(ver_url2))
                .addFragmentShader(Uri.parse(frg_url1))
                .addFragmentShader(Uri.parse(frg_url2))
                .get();

        Program program;
        try {
            program = this._ShaderCache.add(create_info);


        } catch (Throwable tr) {
            Log.e(TAG, "GlProgram create failed");
            return null;
        }

        final Pipeline pipeline = (new Pipeline.Builder()).setProgram(program).get();
        final DrawingPass.Builder builder = new DrawingPass.Builder().setPipeline(pipeline);

        final DrawingPass pass = builder.get();

        final int aPosition = pass.findAttrib("aPosition");
        final int aTexCoord0 = pass.findAttrib("aTexCoord0");

        pass.vertexAccessorList[aPosition] = POSITION_ACCESSOR;
        pass.vertexAccessorList[aTexCoord0] = TEX_COORD_ACCESSOR;

        pass.vertexBufferList[aPosition] = _GeometryData.id;
        pass.vertexBufferList[aTexCoord0] = _GeometryData.id;

        final int sTexture = pass.findSampler("sTexture");
        pass.setSamplerData(sTexture, _RelyNodes.get(0).getRenderTarget().getTexture(), TEXTURE_SAMPLER);

        pass.vertexCount = 4;
        pass.vertexOffset = 0;

        return pass;
    }

    /**
     * The side weights are counted twice in the sum because the kernel is mirrored, so the full
     * two-sided kernel adds up to 1. Example with sigma 2 and radius 1: g(0)≈0.19947 and
     * g(1)≈0.17603, so the sum is 0.19947 + 2·0.17603 ≈ 0.55153, giving w0≈0.3617 and w1≈0.3192.
     */
    private static float[] getGaussian(final float sigma, final int radius) {
        final float[] w = new float[radius + 1];

        for (int i = 0; i < w.length; ++i)
            w[i] = (float) BlurNode.gaussian(sigma, i);

        float sum = w[0];
        for (int i = 1; i < w.length; ++i)
            sum = w[i] * 2 + sum;

        for (int i = 0; i < w.length; ++i)
            w[i] = w[i] / sum;

        return w;
    }

    /**
     * Merges neighbouring weights into one tap placed between them by weight, so one linearly
     * filtered fetch covers two texels. With an odd length, the centre keeps offset 0 and the
     * pairs start at index 1. With an even length, the centre weight is halved and paired with
     * index 1. Example with radius 1, co=[0.3617,0.3192]: co0 becomes 0.18085 and c≈0.50005, so co
     * becomes [0.5,0.5] and off becomes [0.6383,-0.6383].
     */
    private static void optimizeSymmetricGaussian(
            final float[] co,
            final float[] o) {
        int i;
        if (co.length % 2 == 0) {
            i = 0;
            co[0] /= 2;
        } else {
            o[0] = 0.0f;
            i = 1;
        }

        for (; i < co.length; i += 2) {
            final float c_l = co[i];
            final float c_r = co[i + 1];
            final float c = c_l + c_r;
            co[i] = c;
            co[i + 1] = c;

            // The pair is shown as two taps of equal weight at +o and -o, which covers both sides
            // of the mirrored kernel.
            o[i]= i+c_r / c;
            o[i+1]=-o[i];
        }


    }

    /**
     * The normal probability density with mean 0 and standard deviation sigma, evaluated at x.
     */
    private static double gaussian(double sigma, double x) {
        return 1 / (sigma * Math.sqrt(2.0 * Math.PI)) * Math.exp(-(x * x) / (2 * sigma * sigma));
    }

}
