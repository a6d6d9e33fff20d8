/*
 * Stretches or flattens each colour channel around 0.5 in the shader and keeps alpha. The factor
 * is given as a float or derived from an integer by the 8-bit contrast formula. It is uploaded as
 * a uniform before each draw.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

/**
 * Contrast: scales each channel's distance from middle grey by a factor.
 */
public class GLFilterContrast extends GLFilterBase {
    /**
     * Factor 2 moves a 0.75 channel to 1.0 and a 0.25 channel to 0.0; factor 0 gives flat grey.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float contrast;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4((color.rgb - vec3(0.5)) * contrast + vec3(0.5), color.a);\n" +
            "}";

    private float mContrast;
    private int mContrastLoc;

    /** -127..127, the usual 8-bit contrast scale: 0 keeps the image. */
    public GLFilterContrast(int contrast) {
        // Starts at factor 1, then replaces it with the converted integer.
        this(1.0f);
        setContrast(contrast);
    }

    public GLFilterContrast(float contrast) {
        super(FRAGMENT_SHADER);
        mContrast = contrast;
    }

    public void setContrast(int contrast) {
        // At 0 the factor is 259*255 / (255*259) = 1. 127 gives 259*382 / (255*132) ≈ 2.94, and
        // -127 gives 259*128 / (255*386) ≈ 0.34.
        mContrast = 259.0f * (contrast + 255) / (255.0f * (259 - contrast));
    }

    @Override
    protected void onInit() {
        super.onInit();
        mContrastLoc = GLES20.glGetUniformLocation(getProgram(), "contrast");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mContrastLoc, mContrast);
    }
}
