package com.milevex.jimage.gl;

import android.graphics.Bitmap;

/**
 * Colour lookup: the lookup image holds an 8x8 grid of tiles, one per blue level, each tile mapping
 * red (x) and green (y). Blue is interpolated between the two nearest tiles.
 */
public class GLFilterImageLookup extends GLFilterTwoInput {
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "vec2 tile(float index, vec3 color)\n" +
            "{\n" +
            "    vec2 origin = vec2(mod(index, 8.0), floor(index / 8.0)) * 0.125;\n" +
            "    return origin + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float blue = color.b * 63.0;\n" +
            "    vec4 low = texture2D(inputImageTexture2, tile(floor(blue), color.rgb));\n" +
            "    vec4 high = texture2D(inputImageTexture2, tile(ceil(blue), color.rgb));\n" +
            "    gl_FragColor = vec4(mix(low.rgb, high.rgb, fract(blue)), color.a);\n" +
            "}";

    private Bitmap mBitmap;
    private int mBitmapTexture;

    public GLFilterImageLookup() {
        super(FRAGMENT_SHADER);
    }

    public GLFilterBase setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        return this;
    }

    @Override
    public void init() {
        super.init();
        mBitmapTexture = 0;
    }

    @Override
    public void destroy() {
        GlUtil.deleteTexture(mBitmapTexture);
        mBitmapTexture = 0;
        super.destroy();
    }

    @Override
    protected void onInit() {
        super.onInit();
        if (mBitmapTexture == 0) {
            mBitmapTexture = GlUtil.createBitmapTexture(mBitmap);
        }
        setInputFrameBuffer(mBitmapTexture, 1);
    }

    /** The lookup image fills slot 1 itself, so a group feeds this filter like a one-input one. */
    @Override
    public int nextAvailableTextureIndex() {
        return 0;
    }
}
