/*
 * Extends GLFilterColor with a second colour and a direction. Both are plain fields until each
 * draw, when onPreDraw sends color2 with an alpha and the direction as 0 for HORIZONTAL or 1 for
 * VERTICAL. Uniforms the given shader lacks get location -1, which GL ignores on upload.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

/**
 * A colour filter whose colour runs as a gradient from color to color2, along x (HORIZONTAL) or
 * y (VERTICAL). color2 gets the same alpha as color.
 */
public class GLFilterTwoColor extends GLFilterColor {
    public enum GradationDirection {HORIZONTAL, VERTICAL}

    private final float[] mColor2 = {0.0f, 0.0f, 0.0f};
    private GradationDirection mDirection = GradationDirection.HORIZONTAL;
    private int mColor2UniformLoc;
    private int mDirectionUniformLoc;

    public GLFilterTwoColor(String fragmentShader) {
        super(fragmentShader);
    }

    public void setColor2(int color) {
        // Splits a packed colour int with GLFilterColor's helpers and drops its alpha.
        setColor2(getColorR(color), getColorG(color), getColorB(color));
    }

    public void setColor2(float r, float g, float b) {
        mColor2[0] = r;
        mColor2[1] = g;
        mColor2[2] = b;
    }

    public void setDirection(GradationDirection direction) {
        mDirection = direction;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mColor2UniformLoc = GLES20.glGetUniformLocation(getProgram(), "color2");
        mDirectionUniformLoc = GLES20.glGetUniformLocation(getProgram(), "direction");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // Alpha is the strength value when the filter supports one, otherwise 1.
        float a = isSupportValueRange() ? getValue() : 1f;
        GLES20.glUniform4f(mColor2UniformLoc, mColor2[0], mColor2[1], mColor2[2], a);
        GLES20.glUniform1i(mDirectionUniformLoc, mDirection == GradationDirection.HORIZONTAL ? 0 : 1);
    }
}
