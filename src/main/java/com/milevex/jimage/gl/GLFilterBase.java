/*
 * Base single-pass filter on GLFrameBase, with a pass-through vertex shader, a chosen fragment
 * shader, a stored float value, a queue of GL tasks and an optional sub-region. Tasks queued with
 * addGLRunnable run at the start of the next draw in onPreDraw and are then dropped, and init also
 * drops any that are still queued. setRegion swaps the vertex and texture buffers that the parent
 * reads through getVertexArray and getTexCoordArray.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Usually you will extend this class to create your own filter
 */
public class GLFilterBase extends GLFrameBase {
    @SuppressWarnings("unused")
    private static final String TAG = "GLFilterBase";

    /**
     * Reference width that subclasses divide step sizes by; the bilateral sampling pass turns a
     * ratio of 1 into a step of 1/720.
     */
    static final protected float FRACTION_OF_WIDTH = 720.0f;

    static public final float DEFAULT_VALUE = 1.0f;
    /**
     * Only stored and returned here; nothing in this class reads it while drawing.
     */
    private float mValue = DEFAULT_VALUE;

    private ArrayList<Runnable> mGLRunnables;
    private boolean mIsSupportValueRange = false;

    private FloatBuffer mVertexArray = FULL_RECTANGLE_BUF;
    private FloatBuffer mTexCoordArray = FULL_RECTANGLE_TEX_BUF;

    public GLFilterBase(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /**
     * Pairs the fragment shader with a vertex shader that passes the position and the xy texture
     * coordinate through unchanged.
     */
    public GLFilterBase(String fragmentShader) {
        this("" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}",
                fragmentShader);
    }

    /**
     * The default program copies the input texture unchanged.
     */
    public GLFilterBase() {
        this("" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}",
                "" +
                "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                "uniform sampler2D inputImageTexture;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}");
    }

    public void addGLRunnable(Runnable runnable) {
        if (mGLRunnables == null) {
            mGLRunnables = new ArrayList<>();
        }

        mGLRunnables.add(runnable);
    }

    public GLFilterBase supportValueRange(boolean supported) {
        mIsSupportValueRange = supported;
        return this;
    }

    public boolean isSupportValueRange() {
        return mIsSupportValueRange;
    }

    public void setRegion(float x0, float y0, float x1, float y1) {
        // Uses exact float comparison, so only (0, 1, 1, 0) restores the shared full-screen
        // buffers. For (0.25, 0.75, 0.75, 0.25) the texture coordinates stay in 0.25..0.75 and the
        // vertices map by v·2−1 to −0.5..0.5, so that part of the image is drawn in place.
        if (x0 == 0 && y1 == 0 && y0 == 1.0f && x1 == 1.0f) {
            mVertexArray = FULL_RECTANGLE_BUF;
            mTexCoordArray = FULL_RECTANGLE_TEX_BUF;
        } else {
            float[] coord = new float[8];
            coord[0] = coord[4] = x0;
            coord[7] = coord[5] = y0;
            coord[6] = coord[2] = x1;
            coord[3] = coord[1] = y1;

            // The texture buffer is built before the loop below rewrites coord into clip space.
            mTexCoordArray = GlUtil.createFloatBuffer(coord);

            for (int i = 0; i < coord.length; i++) {
                coord[i] = coord[i] * 2 - 1;
            }
            mVertexArray = GlUtil.createFloatBuffer(coord);

        }
    }


    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
    }

    /**
     * Binds this filter's own output frame buffer as the render target.
     */
    protected void bindOutputFrameBuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, getOutputFrameBuffer());
    }

    /**
     * Tasks queued before init are cleared without running.
     */
    @Override
    public void init() {
        super.init();

        if (mGLRunnables != null) {
            mGLRunnables.clear();
        }
    }

    @Override
    protected void onPreDraw() {
        // Each queued task runs once, in the order it was added, before the parent's pre-draw
        // setup.
        if (mGLRunnables != null && !mGLRunnables.isEmpty()) {
            for (Runnable r : mGLRunnables) {
                r.run();
            }
            mGLRunnables.clear();
        }
        super.onPreDraw();
    }

    @Override
    public FloatBuffer getVertexArray() {
        return mVertexArray;
    }

    @Override
    public FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }

    /**
     * Replaces only the texture coordinates; a later setRegion overwrites them.
     */
    public void setTexCoordArray(FloatBuffer buffer) {
        mTexCoordArray = buffer;
    }
}
