/*
 * Base for single-pass filters whose shader reads the texelWidthOffset and texelHeightOffset
 * uniforms. Subclasses call setRatio, onInit looks up both uniform locations, and each onPreDraw
 * uploads the stored ratios divided by FRACTION_OF_WIDTH.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

class GLFilterOnePassTextureSampling extends GLFilterBase {

    private int mTexelWidthOffsetLocation;
    private int mTexelHeightOffsetLocation;
    private float mRatioHeight;
    private float mRatioWidth;

    public GLFilterOnePassTextureSampling(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    protected void setRatio(float ratioWidth, float ratioHeight) {
        mRatioWidth = ratioWidth;
        mRatioHeight = ratioHeight;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mTexelWidthOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
        checkGlError("texelWidthOffset");
        mTexelHeightOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
        checkGlError("texelHeightOffset");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();

        // Both axes are divided by the same FRACTION_OF_WIDTH constant; until setRatio is called,
        // both ratios are 0.0f.
        setFloat(mTexelWidthOffsetLocation, mRatioWidth / FRACTION_OF_WIDTH);
        checkGlError("mTexelWidthOffsetLocation");
        setFloat(mTexelHeightOffsetLocation, mRatioHeight / FRACTION_OF_WIDTH);
        checkGlError("mTexelHeightOffsetLocation");
    }
}
