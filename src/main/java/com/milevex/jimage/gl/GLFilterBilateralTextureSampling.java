/*
 * One pass of the bilateral blur. It stores a step ratio per axis and a distance normalization
 * factor, looks up the matching uniforms in onInit once the program exists, and uploads the values
 * on every draw in onPreDraw. Values set at any time therefore take effect on the next draw.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

class GLFilterBilateralTextureSampling extends GLFilterBase {
    private int mTexelWidthOffsetLocation;
    private int mTexelHeightOffsetLocation;

    /**
     * Both ratios are 0 until setRatio is called; in the blur group one of the two stays 0 for
     * each pass.
     */
    private float mRatioWidth;
    private float mRatioHeight;

    private float mDistanceNormalizationFactor;
    private int mDistanceNormalizationFactorUniform;

    public GLFilterBilateralTextureSampling(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    protected void setRatio(float ratioW, float ratioH) {
        mRatioWidth = ratioW;
        mRatioHeight = ratioH;
    }


    public void setDistanceNormalizationFactor(float newValue) {
        mDistanceNormalizationFactor = newValue;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mTexelWidthOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
        checkGlError("texelWidthOffset");
        mTexelHeightOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
        checkGlError("texelHeightOffset");
        mDistanceNormalizationFactorUniform = GLES20.glGetUniformLocation(getProgram(), "distanceNormalizationFactor");
        checkGlError("distanceNormalizationFactor");
    }

    @Override
    protected void onPreDraw() {
        // Queued tasks and the parent's setup run before these uniforms are uploaded.
        super.onPreDraw();

        final float ratioW = mRatioWidth;
        final float ratioH = mRatioHeight;
        final float distanceNormalizationFactor = mDistanceNormalizationFactor;

        // A ratio of 1 becomes a step of 1/720 ≈ 0.00139 in texture coordinates, whatever the
        // texture's actual width.
        setFloat(mTexelWidthOffsetLocation, ratioW / FRACTION_OF_WIDTH);
        checkGlError("mTexelWidthOffsetLocation");

        setFloat(mTexelHeightOffsetLocation, ratioH / FRACTION_OF_WIDTH);
        checkGlError("mTexelHeightOffsetLocation");

        setFloat(mDistanceNormalizationFactorUniform, distanceNormalizationFactor);
        checkGlError("mDistanceNormalizationFactorUniform");
    }

}
