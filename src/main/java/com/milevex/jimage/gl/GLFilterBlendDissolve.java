/*
 * Blends two input textures per pixel with GLSL mix, weighted by a float that can change between
 * draws. onInit looks up the uniform in the program, and onPreDraw uploads the stored amount, so a
 * setAmount call affects the draws after it.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

/**
 * Dissolve: mixes slot 0 into slot 1 by the amount (0 gives slot 0, 1 gives slot 1).
 */
public class GLFilterBlendDissolve extends GLFilterTwoInput {
    /**
     * mix gives color * (1 - p) + color2 * p, so an amount of 0.25 takes a quarter of the second
     * texture and three quarters of the first.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float mixturePercent;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 color2 = texture2D(inputImageTexture2, textureCoordinate);\n" +
            "    gl_FragColor = mix(color, color2, mixturePercent);\n" +
            "}";

    private float mAmount;
    private int mAmountLoc;

    public GLFilterBlendDissolve(float amount) {
        super(FRAGMENT_SHADER);
        mAmount = amount;
    }

    /**
     * The amount is only stored here; the shader receives it in the next onPreDraw.
     */
    public void setAmount(float amount) {
        mAmount = amount;
    }

    public float getAmount() {
        return mAmount;
    }

    @Override
    protected void onInit() {
        // The parent's onInit runs first, so the program exists for the uniform lookup.
        super.onInit();
        mAmountLoc = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mAmountLoc, mAmount);
    }
}
