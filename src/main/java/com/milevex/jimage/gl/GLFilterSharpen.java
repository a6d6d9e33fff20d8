/*
 * Sharpens or softens with a four-neighbour Laplacian: the shader scales the centre by 1 + 4s and
 * subtracts s times the sum of the left, right, up and down samples, so flat areas come out
 * unchanged. The integer strength becomes s once, in setSharpness. Before each draw, onPreDraw
 * sends s and the size of one pixel in texture coordinates.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

/**
 * Sharpen: adds the difference between a pixel and its four neighbours, weighted by sharpness
 * (negative values soften).
 */
public class GLFilterSharpen extends GLFilterBase {
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float sharpness;\n" +
            "uniform vec2 texelSize;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 around = texture2D(inputImageTexture, textureCoordinate - vec2(texelSize.x, 0.0)).rgb\n" +
            "            + texture2D(inputImageTexture, textureCoordinate + vec2(texelSize.x, 0.0)).rgb\n" +
            "            + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texelSize.y)).rgb\n" +
            "            + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texelSize.y)).rgb;\n" +
            "    gl_FragColor = vec4(color.rgb * (1.0 + 4.0 * sharpness) - around * sharpness, color.a);\n" +
            "}";

    private float mSharpness;
    private int mSharpnessLoc;
    private int mTexelSizeLoc;

    /** -100..100, giving a sharpness of -4..4. */
    public GLFilterSharpen(int sharpness) {
        super(FRAGMENT_SHADER);
        setSharpness(sharpness);
    }

    public void setSharpness(int sharpness) {
        // Divides by 25, so 50 gives 2. A pixel of 0.6 among neighbours of 0.5 then becomes 0.6 *
        // 9 - 2.0 * 2 = 1.4, above 1.
        mSharpness = sharpness / 25.0f;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mSharpnessLoc = GLES20.glGetUniformLocation(getProgram(), "sharpness");
        mTexelSizeLoc = GLES20.glGetUniformLocation(getProgram(), "texelSize");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mSharpnessLoc, mSharpness);
        // One texel is 1/width by 1/height; Math.max keeps a zero size from dividing by zero.
        GLES20.glUniform2f(mTexelSizeLoc, 1.0f / Math.max(mWidth, 1), 1.0f / Math.max(mHeight, 1));
    }
}
