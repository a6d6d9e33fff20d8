/*
 * Smooths with a 5x5 bilateral average: each sample's weight falls with its colour distance from
 * the centre (factor 30) and with its grid distance (factor 0.25). Strong colour edges therefore
 * barely blur. The average is mixed into the pixel by amount times a mask expression spliced into
 * the shader text. The public constructor uses a mask of 1.0, and subclasses pass their own.
 * Amount and sample spacing may change at any time and reach the shader in onPreDraw.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

/**
 * Skin smoothing: an edge-keeping (bilateral) average of 5x5 samples, mixed in by the amount.
 * samplingRatio spaces the samples, in 1/720 of the width.
 */
public class GLFilterSkinSmoothing extends GLFilterBase {
    /** The shader with the given mask, the share (0..1) of the smoothing a pixel takes. */
    protected static String smoothingShader(String mask) {
        // The centre sample has weight exp(0) = 1, so total never reaches zero; mask is pasted in
        // as raw GLSL and may read color.
        return "" +
                "precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform vec2 texelOffset;\n" +
                "uniform float amount;\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec3 sum = vec3(0.0);\n" +
                "    float total = 0.0;\n" +
                "    for (int x = -2; x <= 2; x++) {\n" +
                "        for (int y = -2; y <= 2; y++) {\n" +
                "            vec3 s = texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * texelOffset).rgb;\n" +
                "            vec3 diff = s - color.rgb;\n" +
                "            float w = exp(-dot(diff, diff) * 30.0 - float(x * x + y * y) * 0.25);\n" +
                "            sum += s * w;\n" +
                "            total += w;\n" +
                "        }\n" +
                "    }\n" +
                "    float mask = " + mask + ";\n" +
                "    gl_FragColor = vec4(mix(color.rgb, sum / total, clamp(amount * mask, 0.0, 1.0)), color.a);\n" +
                "}";
    }

    private float mAmount;
    private float mSamplingRatio = 2.0f;
    private int mAmountLoc;
    private int mTexelOffsetLoc;

    public GLFilterSkinSmoothing(float amount) {
        // A mask of 1.0 lets the amount alone decide how much each pixel is smoothed.
        this(smoothingShader("1.0"), amount);
    }

    protected GLFilterSkinSmoothing(String fragmentShader, float amount) {
        super(fragmentShader);
        mAmount = amount;
    }

    public void setAmount(float amount) {
        mAmount = amount;
    }

    public float getAmount() {
        return mAmount;
    }

    public void setSamplingRatio(float ratio) {
        mSamplingRatio = ratio;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mAmountLoc = GLES20.glGetUniformLocation(getProgram(), "amount");
        mTexelOffsetLoc = GLES20.glGetUniformLocation(getProgram(), "texelOffset");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mAmountLoc, mAmount);
        // The x step is mSamplingRatio over FRACTION_OF_WIDTH. The y step is scaled by
        // width/height so it spans the same pixel count vertically, e.g. a 1440x720 frame doubles
        // the y offset. With no height yet, y reuses the x step.
        float step = mSamplingRatio / FRACTION_OF_WIDTH;
        GLES20.glUniform2f(mTexelOffsetLoc, step, mHeight > 0 ? step * mWidth / mHeight : step);
    }
}
