package com.android.jcam.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * The GLMultiFrame draws the input texture repeatedly into a grid of
 * columns x rows frames.
 * <p>
 * Use {@link #setMultiFrame(int, int)} to specify the grid. Use
 * {@link #draw()} to draw the frames.
 * </p>
 */
public class GLMultiFrame extends GLSingleFrame {

    private int mCol;
    private int mRow;
    ArrayList<FloatBuffer> mMultiFrame = new ArrayList<FloatBuffer>();
    private FloatBuffer mTexCoordArray;

    public GLMultiFrame() {
        super();
        setMultiFrame(1, 1);
    }

    /**
     * Sets the frame grid.
     *
     * @param col the number of columns
     * @param row the number of rows
     */
    public synchronized void setMultiFrame(int col, int row) {
        // Rebuilds only when the grid changes. The fields start at 0, so the constructor's 1 x 1
        // call always builds the first grid.
        if (col != mCol || row != mRow) {
            mCol = col;
            mRow = row;

            mMultiFrame.clear();
            float[] verticesForFrame;
            for (int i=0; i<mRow; i++) {
                for (int j=0; j<mCol; j++) {
                    // getVertexArrayAt takes (column, row), so j and i are swapped here on
                    // purpose. Frames are added row by row from the top.
                    verticesForFrame = getVertexArrayAt(j, i);
                    mMultiFrame.add(GlUtil.createFloatBuffer(verticesForFrame));
                }
            }
            // Every frame has the same size, so one texture coordinate buffer serves the whole
            // grid.
            mTexCoordArray = getTexCoordArrayAt(mCol, mRow);
        }
    }

    public boolean isMultiFrames() {
        // A 1 x 1 grid is a single frame.
        return (mCol * mRow > 1);
    }

    @Override
    public FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }

    /**
     * This does not call super. The texture coordinates are bound once here, and the vertex
     * pointer is set per frame in draw().
     */
    @Override
    protected void onPreDraw() {
        // Set the texture coordinate attributes.
        GLES20.glVertexAttribPointer(mTexCoordsAttr, getCoordsPerVertex(),
                GLES20.GL_FLOAT, false, 0, getTexCoordArray());
        GLES20.glEnableVertexAttribArray(mTexCoordsAttr);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture);
        GLES20.glUniform1i(mInputTextureLoc, 0);

        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, IDENTITY_MATRIX, 0);
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, mSTMatrix, 0);
    }

    @Override
    public synchronized void draw() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, getOutputFrameBuffer());
        // Initialization happens lazily on the first draw, with the output framebuffer already
        // bound.
        if (!isInitialized()) {
            onInit();
            checkGlError("onInit - " + getClass().getSimpleName());
        }

        GLES20.glUseProgram(getProgram());
        checkGlError("glUseProgram");

        onPreDraw();

        // Draws the same texture once per grid cell, each time with that cell's quad.
        for (FloatBuffer vertex : mMultiFrame) {
            GLES20.glVertexAttribPointer(mVerticesAttr, getCoordsPerVertex(),
                    GLES20.GL_FLOAT, false, 0, vertex);
            GLES20.glEnableVertexAttribArray(mVerticesAttr);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, getVertexCount());
        }
    }

    private FloatBuffer getTexCoordArrayAt(int col, int row) {
        FloatBuffer result;
        // For example, 2 columns and 1 row give ratio 0.5 and cutWidth 0.25, so x runs from 0.25
        // to 0.75. 1 column and 2 rows give cutHeight 0.25.
        float ratio = (float) row / (float) col;
        if (ratio == 1) {
            result = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
        } else {
            float[] texCoordArray = {
                    0.0f, 0.0f, // bottom left
                    1.0f, 0.0f, // bottom right
                    0.0f, 1.0f, // top left
                    1.0f, 1.0f  // top right
            };
            if (ratio > 1) {
                // Crop top and bottom so each frame keeps the source aspect.
                float cutHeight = (1.0f - (1.0f / ratio)) / 2.0f;
                texCoordArray[1] = cutHeight;
                texCoordArray[3] = cutHeight;
                texCoordArray[5] = 1 - cutHeight;
                texCoordArray[7] = 1 - cutHeight;
            } else if (ratio < 1) {
                // Crop left and right so each frame keeps the source aspect.
                float cutWidth = (1.0f - ratio) / 2.0f;
                texCoordArray[0] = cutWidth;
                texCoordArray[2] = 1 - cutWidth;
                texCoordArray[4] = cutWidth;
                texCoordArray[6] = 1 - cutWidth;
            }
            result = GlUtil.createFloatBuffer(texCoordArray);
        }
        return result;
    }

    private float[] getVertexArrayAt(int col, int row) {
        float[] vertexArray = new float[8];

        final float screenRange = 2.0f;
        // Clip space spans 2 units. With mCol = 2, width is 1.0, so column 1 spans x 0 to 1.
        final float width = screenRange / mCol;
        final float height = screenRange / mRow;

        // Rows are counted from the top, vertices from the bottom.
        final int revertRow = (mRow - row - 1);
        // Vertex order is bottom left, bottom right, top left, top right. This matches the texture
        // coordinates and GL_TRIANGLE_STRIP.
        vertexArray[0] = -1.0f + width * col;
        // For example, with mRow = 3, row 0 gives revertRow 2, so y runs from 1/3 to 1.
        vertexArray[1] = -1.0f + height * revertRow;
        vertexArray[2] = vertexArray[0] + width;
        vertexArray[3] = vertexArray[1];
        vertexArray[4] = vertexArray[0];
        vertexArray[5] = vertexArray[1] + height;
        vertexArray[6] = vertexArray[2];
        vertexArray[7] = vertexArray[5];

        return vertexArray;
    }
}
