/*
 * Splits one source texture into a grid of mCol by mRow cells and runs a separate filter on each
 * cell. setMultiFilter() builds, for each cell in row-major order (index = mCol * y + x), a
 * texture-coordinate quad that selects that cell of the source and a vertex quad that covers the
 * same cell of the output; setFilterAt() swaps one cell's filter. draw() then takes each cell in
 * turn: it crops the cell into a shared intermediate framebuffer, lets the cell's filter process
 * it, and draws the result back into the cell's place in the output framebuffer. setMultiFilter()
 * must run before draw(), because draw() divides by mCol and mRow.
 */
package com.milevex.jimage.gl;

import android.graphics.RectF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class GLMultiFilter extends GLFilterGroup {
    private static final String TAG = "GLMultiFilter";

    private static final boolean USE_FILTER_REGION = false;

    private int mRow;
    private int mCol;
    /**
     * Scratch array refilled for each cell in setMultiFilter(). It holds four (x, y) corners in
     * triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private float[] coords = new float[8];

    // filters replaced by setFilterAt(), destroyed on the next draw()
    ArrayList<GLFilterBase> mDeleteQueue = new ArrayList<>();
    /**
     * Intermediate target sized to one cell, which every cell reuses in turn during draw().
     */
    GLFrameBuffer mMultiFrameBuffer = new GLFrameBuffer();
    /**
     * Per-cell output quads in normalized device coordinates, indexed like mFilters.
     */
    ArrayList<FloatBuffer> mMultiVertexArray;
    /**
     * Per-cell source quads in texture coordinates, indexed like mFilters.
     */
    ArrayList<FloatBuffer> mMultiTexCoordArray;
    public GLMultiFilter() {
        mMultiTexCoordArray = new ArrayList<>();
        mMultiVertexArray = new ArrayList<>();
    }

    /**
     * filterList must hold at least col * row entries, read in row-major order. A null entry is
     * replaced by a new GLFilterBase, so every cell keeps a filter.
     */
    public synchronized void setMultiFilter(final int col, final int row, final ArrayList<GLFilterBase> filterList) {
        mCol = col;
        mRow = row;
        // The filters of an earlier grid are destroyed on the next draw().
        synchronized (mDeleteQueue) {
            mDeleteQueue.addAll(mFilters);
        }
        // draw() pairs mFilters.get(index) with the two coordinate lists at the same index, so all
        // of them are rebuilt together here.
        mFilters.clear();
        mInitialFilters.clear();
        mMultiTexCoordArray.clear();
        mMultiVertexArray.clear();

        for (int y = 0; y < mRow; y++) {
            for (int x = 0; x < mCol; x++) {
                GLFilterBase filter = filterList.get(mCol * y + x);
                if (filter == null) {
                    filter = new GLFilterBase();
                }
                if (filter != null) {
                    RectF srcRect = getDivisionRect(x, y);

                    // Example for a 2x2 grid, cell (1, 0): the rect is left 0.5, right 1, top 1,
                    // bottom 0.5, which gives texture corners (0.5,0.5), (1,0.5), (0.5,1), (1,1).
                    coords[0] = coords[4] = srcRect.left;
                    coords[5] = coords[7] = srcRect.top;
                    coords[2] = coords[6] = srcRect.right;
                    coords[1] = coords[3] = srcRect.bottom;
                    mMultiTexCoordArray.add(GlUtil.createFloatBuffer(coords));
                    for (int i = 0 ; i < coords.length; i++) {
                        coords[i] = coords[i] * (1.0f + 1.0f) - 1.0f; // map [0, 1] -> [-1, 1]
                    }
                    // For the cell above, this turns the corners into (0,0), (1,0), (0,1), (1,1),
                    // the top-right quarter of the output.
                    mMultiVertexArray.add(GlUtil.createFloatBuffer(coords));

                    addFilter(filter);
                }
            }
        }
    }

    /**
     * Out-of-range indexes are ignored and null becomes a new GLFilterBase. The grid geometry
     * stays as it is; only the cell's filter changes.
     */
    public synchronized void setFilterAt(final int index, final GLFilterBase filter) {
        if (index < 0 || index >= mFilters.size()) {
            return;
        }

        GLFilterBase replaceFilter = filter;
        if (replaceFilter == null) {
            replaceFilter = new GLFilterBase();
        }
        GLFilterBase oldFilter = mFilters.get(index);

        synchronized (mDeleteQueue) {
            mDeleteQueue.add(oldFilter);
        }
        if (mInitialFilters.contains(oldFilter)) {
            mInitialFilters.remove(oldFilter);
        }

        mFilters.set(index, replaceFilter);
        if (replaceFilter != null) {
            // The replacement joins mInitialFilters, whose members draw() feeds the raw source
            // texture, only when its nextAvailableTextureIndex() is non-zero.
            if (replaceFilter.nextAvailableTextureIndex() != 0) {
                mInitialFilters.add(replaceFilter);
            }
        }
    }

    /**
     * The rect is built with top above bottom, so height() is negative (-1/mRow). offsetTo leaves
     * it unchanged, and the offset then moves it up by (mRow - y - 1) / mRow. Row 0 therefore
     * lands at the top: in a 2x2 grid, y=0 gives top 1 and bottom 0.5.
     */
    private RectF getDivisionRect(int x, int y) {
        RectF srcRect = new RectF(0f, 1.0f/mRow, 1.0f/mCol, 0f);
        srcRect.offsetTo(0, 1.0f/mRow);
        srcRect.offset(x * srcRect.width(), -((mRow-y-1) * srcRect.height()));
        return srcRect;
    }

    @Override
    public void setOutputSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        mOutputFrameBuffer.prepareFrameBuffer(mWidth, mHeight);
    }

    @Override
    public void setOutputFilter(final GLFilterBase outputFilter) {
        // do nothing
    }

    @Override
    public void destroy() {
        mMultiFrameBuffer.destroy();
        mMultiTexCoordArray.clear();
        mMultiVertexArray.clear();
        super.destroy();
    }

    @Override
    public void init() {
        super.init();
        mMultiFrameBuffer.init();
        // Queued filters are dropped here without destroy() being called on them.
        synchronized (mDeleteQueue) {
            mDeleteQueue.clear();
        }
    }

    @Override
    public synchronized void draw() {
        synchronized (mDeleteQueue) {
            if (!mDeleteQueue.isEmpty()) {
                for (GLFilterBase removeFilter : mDeleteQueue) {
                    if (removeFilter != null) {
                        removeFilter.destroy();
                    }
                }
                mDeleteQueue.clear();
            }
        }

        if (!isInitialized()) {
            onInit();
            checkGlError("onInit - " + getClass().getSimpleName());
        }

        // Members of mInitialFilters receive the untouched source texture at input index 0 before
        // the cells are drawn.
        for (GLFilterBase initialFilter : mInitialFilters) {
            initialFilter.setInputFrameBuffer(mFilterSourceTexture, 0);
        }

        // Integer division drops the remainder: a 1000-pixel-wide output split into 3 columns
        // gives 333-pixel cells.
        int sourceWidth = mWidth / mCol;
        int sourceHeight = mHeight / mRow;

        mMultiFrameBuffer.prepareFrameBuffer(sourceWidth, sourceHeight);

        for (int y = 0; y < mRow; y++) {
            for (int x = 0; x < mCol; x++) {
                int index = mCol * y + x;
                GLFilterBase filter = mFilters.get(index);

                // First pass: draws the full-screen quad with this cell's texture coordinates into
                // the intermediate framebuffer, which crops the cell out of the source at cell
                // size. The framebuffer is rebound on every iteration because the previous cell's
                // output pass leaves the output framebuffer bound.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mMultiFrameBuffer.getFrameBuffer());
                GLES20.glViewport(0, 0, mMultiFrameBuffer.getWidth(), mMultiFrameBuffer.getHeight());

                GLES20.glUseProgram(getProgram());
                checkGlError("glUseProgram");

                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture);
                GLES20.glUniform1i(mInputTextureLoc, 0);

                GLES20.glVertexAttribPointer(mVerticesAttr, getCoordsPerVertex(),
                        GLES20.GL_FLOAT, false, 0, getVertexArray());
                GLES20.glEnableVertexAttribArray(mVerticesAttr);
                GLES20.glVertexAttribPointer(mTexCoordsAttr, getCoordsPerVertex(),
                        GLES20.GL_FLOAT, false, 0, mMultiTexCoordArray.get(index));
                GLES20.glEnableVertexAttribArray(mTexCoordsAttr);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, getVertexCount());
                checkGlError("glDrawArrays");

                int nextTextureId = mMultiFrameBuffer.getTexture();

                // Second pass: the cell's filter reads the cropped texture. Without a filter, the
                // cropped texture itself is drawn back.
                if (filter != null) {
                    filter.setOutputSize(mMultiFrameBuffer.getWidth(), mMultiFrameBuffer.getHeight());
                    filter.setInputFrameBuffer(mMultiFrameBuffer.getTexture());
                    filter.draw();

                    nextTextureId = filter.getOutputTexture();
                }

                String DEBUG_MSG = "(" + mCol + "x" + mRow + ")" + ", index=" + index;

                // Third pass: draws the filter output with full texture coordinates onto this
                // cell's quad in the output framebuffer, using the full output viewport.
                bindOutputFrameBuffer();
                checkGlError("bindOutputFrameBuffer" + DEBUG_MSG);

                GLES20.glViewport(0,0, mWidth, mHeight);

                GLES20.glUseProgram(getProgram());
                checkGlError("glUseProgram"  + DEBUG_MSG);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, nextTextureId);
                GLES20.glUniform1i(mInputTextureLoc, 0);

                GLES20.glVertexAttribPointer(mVerticesAttr, getCoordsPerVertex(),
                        GLES20.GL_FLOAT, false, 0, mMultiVertexArray.get(index));
                GLES20.glEnableVertexAttribArray(mVerticesAttr);
                GLES20.glVertexAttribPointer(mTexCoordsAttr, getCoordsPerVertex(),
                        GLES20.GL_FLOAT, false, 0, getTexCoordArray());
                GLES20.glEnableVertexAttribArray(mTexCoordsAttr);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, getVertexCount());
                checkGlError("glDrawArrays");
            }
        }
    }
}
