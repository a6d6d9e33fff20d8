package com.milevex.jimage.gl;

import android.opengl.GLES20;

/**
 * Gamma: each channel becomes c^(1/gamma), so a gamma above 1 lifts the mid tones. With a value
 * range the strength moves the gamma between 1 and its set value.
 */
public class GLFilterGamma extends GLFilterBase {
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float gamma;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(pow(color.rgb, vec3(1.0 / gamma)), color.a);\n" +
            "}";

    private float mGamma;
    private int mGammaLoc;

    /** -100..100: 0 keeps the image, +100 gives gamma 2, -100 gamma 0.5. */
    public GLFilterGamma(int gamma) {
        this(1.0f);
        setGamma(gamma);
    }

    public GLFilterGamma(float gamma) {
        super(FRAGMENT_SHADER);
        mGamma = gamma;
    }

    public void setGamma(int gamma) {
        mGamma = (float) Math.pow(2.0, gamma / 100.0);
    }

    @Override
    protected void onInit() {
        super.onInit();
        mGammaLoc = GLES20.glGetUniformLocation(getProgram(), "gamma");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mGammaLoc, isSupportValueRange() ? 1.0f + (mGamma - 1.0f) * getValue() : mGamma);
    }
}
