/*
 * Builds a single-pass GL filter on GLFrameBase. The constructors choose the shaders and default
 * to a pass-through pair that copies the input texture unchanged. The class holds the vertex and
 * texture-coordinate buffers returned by getVertexArray and getTexCoordArray. Both cover the full
 * rectangle until setRegion narrows them to one sub-rectangle. It also stores a float value and a
 * flag, settable in a chain, that tells subclasses and callers whether that value applies.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class GLFilterBase extends GLFrameBase {
    private static final String TAG = "GLFilterBase";
    public static final float DEFAULT_VALUE = 1.0f;
    protected static final float FRACTION_OF_WIDTH = 720f;

    private float mValue = DEFAULT_VALUE;
    private boolean mIsSupportValueRange = false;
    private FloatBuffer mVertexArray;
    private FloatBuffer mTexCoordArray;

    public GLFilterBase(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);

        mVertexArray = FULL_RECTANGLE_BUF;
        mTexCoordArray = FULL_RECTANGLE_TEX_BUF;
    }

    /**
     * In the pass-through pair, the vertex stage copies position and coordinate, and the fragment
     * stage outputs each input texel as it is.
     */
    public GLFilterBase() {
        this(
                "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
    }

    /**
     * The given fragment shader must declare varying textureCoordinate, the only varying this
     * vertex shader writes.
     */
    public GLFilterBase(String fragmentShader) {
        this(
                "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                fragmentShader);
    }

    public GLFilterBase supportValueRange(boolean support) {
        mIsSupportValueRange = support;
        return this;
    }

    public boolean isSupportValueRange() {
        return mIsSupportValueRange;
    }

    /**
     * Arguments are texture-space fractions from 0 to 1. Exactly left 0, top 1, right 1, bottom 0
     * reuses the shared full-rectangle buffers instead of allocating new ones.
     */
    public void setRegion(float left, float top, float right, float bottom) {
        if ( left == 0f && bottom == 0f && top == 1f && right == 1f ) {
            mVertexArray = FULL_RECTANGLE_BUF;
            mTexCoordArray = FULL_RECTANGLE_TEX_BUF;
        } else {
            // Corners in the order bottom-left, bottom-right, top-left, top-right.
            float coords[] = {
                    // X, Y texture
                    left, bottom,
                    right, bottom,
                    left, top,
                    right, top,
            };

            // Used unchanged as texture coordinates, so only that part of the input is sampled.
            mTexCoordArray = GlUtil.createFloatBuffer(coords);

            for ( int i = 0; i < coords.length; i++ ) {
                // Maps 0..1 to clip space -1..1 so the quad covers the same part of the output:
                // left 0.25 and right 0.75 become x -0.5 and 0.5.
                coords[i] = coords[i] * 2f - 1f;
            }
            mVertexArray = GlUtil.createFloatBuffer(coords);
        }
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
    }

    /**
     * Makes the output framebuffer current so that the following GL draws render into it.
     */
    protected void bindOutputFrameBuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, getOutputFrameBuffer());
    }

    @Override
    public FloatBuffer getVertexArray() {
        return mVertexArray;
    }

    @Override
    public FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }
}
