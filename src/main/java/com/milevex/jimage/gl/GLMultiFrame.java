/*
 * Draws the same source texture several times, as a mCol by mRow grid of tiles in the output
 * framebuffer. setMultiFrame() builds one vertex quad per tile, with row 0 at the top. It also
 * builds a single texture-coordinate quad, shared by all tiles, that center-crops the source to
 * the tiles' shape. draw() binds the shared state once through onPreDraw() and then issues one
 * triangle-strip draw per tile, changing only the vertex buffer.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class GLMultiFrame extends GLSingleFrame{
    private int mRow;
    private int mCol;
    /**
     * Holds one buffer per tile, with y as the outer loop and x as the inner loop.
     */
    protected ArrayList<FloatBuffer> mMultiFrame; // vertex array
    private FloatBuffer mTexCoordArray;

    public GLMultiFrame() {
        mMultiFrame = new ArrayList<>();
        // mCol and mRow start at 0, so this call gets past the early return and builds the single
        // full-screen tile.
        setMultiFrame(1, 1);
    }

    public synchronized void setMultiFrame(final int col, final int row) {
        // An unchanged grid keeps its buffers instead of rebuilding them.
        if ((col == mCol) && (row == mRow)) {
            return;
        }

        mCol = col;
        mRow = row;
        mMultiFrame.clear();

        for (int y = 0; y < mRow; ++y) {
            for (int x = 0; x < mCol; ++x) {
                mMultiFrame.add(GlUtil.createFloatBuffer(getVertexArrayAt(x, y)));
            }
        }

        mTexCoordArray = getTexCoordArrayAt(mCol, mRow);
    }

    public boolean isMultiFrames() {
        return ((mCol * mRow) > 1);
    }

    public boolean isNoCropped() {
        // Equal counts give a ratio of 1 in getTexCoordArrayAt, which then uses the full texture
        // with no crop.
        return mCol == mRow;
    }

    @Override
    public FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }

    @Override
    protected void onPreDraw() {
        GLES20.glVertexAttribPointer(mTexCoordsAttr, getCoordsPerVertex(),
                GLES20.GL_FLOAT, false, 0, getTexCoordArray());
        GLES20.glEnableVertexAttribArray(mTexCoordsAttr);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture);
        GLES20.glUniform1i(mInputTextureLoc, 0);

        // The MVP matrix is always the identity here; only the texture matrix mSTMatrix varies.
        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, IDENTITY_MATRIX, 0);
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, mSTMatrix, 0);
    }

    @Override
    public synchronized void draw() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, getOutputFrameBuffer());
        GLES20.glViewport(0, 0, mOutputFrameBuffer.getWidth(), mOutputFrameBuffer.getHeight());

        if (!isInitialized()) {
            onInit();
            checkGlError("onInit - " + getClass().getSimpleName());
        }

        GLES20.glUseProgram(getProgram());
        checkGlError("glUseProgram");

        onPreDraw();
        // The texture, uniforms and texture coordinates set in onPreDraw() apply to every tile.
        for (FloatBuffer vertexBuffer : mMultiFrame) {
            GLES20.glVertexAttribPointer(mVerticesAttr, getCoordsPerVertex(),
                    GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(mVerticesAttr);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, getVertexCount());
        }
    }

    private FloatBuffer getTexCoordArrayAt(int col, int row) {
        // ratio is rows per column. The source is cropped along one axis so that its visible part
        // matches the tile's width-to-height proportion. Example, 2 columns and 1 row: ratio 0.5,
        // margin 0.25, so s spans 0.25 to 0.75 while t stays full; 1 column and 2 rows instead
        // crops t to 0.25 to 0.75.
        float ratio = row / (float)col;
        if (ratio == 1.0f) {
            return GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
        } else {
            float[] coords = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
            if (ratio > 1.0f) {
                float margin = (1.0f - (1.0f / ratio)) / 2.0f;
                coords[1] = margin;
                coords[3] = margin;
                coords[5] = 1.0f - margin;
                coords[7] = 1.0f - margin;
            } else if (ratio < 1.0f) {
                float margin = (1.0f - ratio) / 2.0f;
                coords[0] = margin;
                coords[2] = 1.0f - margin;
                coords[4] = margin;
                coords[6] = 1.0f - margin;
            }

            return GlUtil.createFloatBuffer(coords);
        }
    }

    /**
     * col and row here give the tile's position, while mCol and mRow give the counts. Example, 2x2
     * grid, tile (1, 0): each tile is 1 unit wide and high, so the corners are (0,0), (1,0),
     * (0,1), (1,1), the top-right quarter.
     */
    private float[] getVertexArrayAt(int col, int row) {
        float[] coords = new float[8];
        float minX = -1.0f * 1.0f;
        float maxX = 1.0f * 1.0f;
        float minY = -1.0f * 1.0f;
        float maxY = 1.0f * 1.0f;

        float rangeX = Math.abs(maxX - minX);
        float rangeY = Math.abs(maxY - minY);
        float vertexWidth = rangeX / (float)mCol;
        float vertexHeight = rangeY / (float)mRow;
        coords[0] = minX + col * vertexWidth ;
        coords[1] = minY + (mRow - row - 1) * vertexHeight;

        coords[2] = coords[0] + vertexWidth;
        coords[3] = coords[1];

        coords[4] = coords[0];
        coords[5] = coords[1] + vertexHeight;

        coords[6] = coords[2];
        coords[7] = coords[5];

        return coords;
    }
}
