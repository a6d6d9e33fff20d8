/*
 * Base class for filters whose fragment shader reads a vec4 uniform named color. setColor fills
 * red, green and blue from floats or a packed ARGB int. Before each draw, onPreDraw sends those
 * with an alpha taken from getValue when the value range is on, which the constructor sets, or 1
 * otherwise. Static helpers unpack the channels of a packed int into the 0..1 range.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

public class GLFilterColor extends GLFilterBase {
    private static final String TAG = "GLFilterColor";

    protected int mColorUniformLoc;
    private float[] mColor = {0.0f, 0.0f, 0.0f, 0.0f};

    public GLFilterColor(String fragmentShader) {
        super(fragmentShader);
        supportValueRange(true);
    }

    public static float getColorR(int color) {
        // The & 0xFF drops sign bits from the shift. For 0x80FF4000 the helpers give R 1.0, G
        // 64/255 ≈ 0.251, B 0 and A 128/255 ≈ 0.502.
        return ((color >> 16) & 0xFF) / 255f;
    }

    public static float getColorG(int color) {
        return ((color >> 8) & 0xFF) / 255f;
    }

    public static float getColorB(int color) {
        return (color & 0xFF) / 255f;
    }

    public static float getColorA(int color) {
        return ((color >> 24) & 0xFF) / 255f;
    }

    /**
     * The packed alpha byte is ignored here; the uniform's alpha comes from the value at draw
     * time.
     */
    public void setColor(int color) {
        mColor[0] = getColorR(color);
        mColor[1] = getColorG(color);
        mColor[2] = getColorB(color);
    }

    public void setColor(float r, float g, float b) {
        mColor[0] = r;
        mColor[1] = g;
        mColor[2] = b;
    }

    /**
     * Returns the live array, so changes made through it show up at the next draw.
     */
    public float[] getColor() {
        return mColor;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mColorUniformLoc = GLES20.glGetUniformLocation(getProgram(), "color");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        float[] color = getColor();
        float a = 1f;

        if ( isSupportValueRange() ) {
            a = getValue();
        }

        GLES20.glUniform4f(mColorUniformLoc, color[0], color[1], color[2], a);
        GlUtil.checkGlError("mColorAttr");
    }
}
