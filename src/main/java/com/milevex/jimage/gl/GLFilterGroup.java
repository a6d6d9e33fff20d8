package com.milevex.jimage.gl;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters as one chain in list order: the first takes the group's input, each next one
 * the output before it. The group's output is that of its output filter, the last one added.
 * Filters with more inputs are kept in mInitialFilters, for the groups that draw in an order of
 * their own and hand those filters the group's input in slot 0.
 */
public class GLFilterGroup extends GLFilterBase {
    protected List<GLFilterBase> mFilters = new ArrayList<>();
    protected List<GLFilterBase> mInitialFilters = new ArrayList<>();
    private GLFilterBase mOutputFilter;

    public GLFilterGroup() {
        this(null);
    }

    public GLFilterGroup(List<GLFilterBase> filters) {
        super();
        if (filters != null) {
            for (GLFilterBase filter : filters) {
                addFilter(filter);
            }
        }
    }

    public GLFilterGroup addFilter(GLFilterBase filter) {
        if (filter == null) {
            return this;
        }
        mFilters.add(filter);
        if (filter.nextAvailableTextureIndex() != 0) {
            mInitialFilters.add(filter);
        }
        setOutputFilter(filter);
        return this;
    }

    public void setOutputFilter(GLFilterBase outputFilter) {
        mOutputFilter = outputFilter;
    }

    /** A strength reaches the group when one of its filters takes it. */
    @Override
    public boolean isSupportValueRange() {
        for (GLFilterBase filter : mFilters) {
            if (filter.isSupportValueRange()) {
                return true;
            }
        }
        return super.isSupportValueRange();
    }

    @Override
    public void setValue(float value) {
        super.setValue(value);
        for (GLFilterBase filter : mFilters) {
            if (filter.isSupportValueRange()) {
                filter.setValue(value);
            }
        }
    }

    @Override
    public void init() {
        super.init();
        for (GLFilterBase filter : mFilters) {
            filter.init();
        }
    }

    @Override
    public void destroy() {
        for (GLFilterBase filter : mFilters) {
            filter.destroy();
        }
        super.destroy();
    }

    /** Every filter works at the group's size; the group's own buffer is needed only without an output filter. */
    @Override
    public void setOutputSize(int width, int height) {
        for (GLFilterBase filter : mFilters) {
            filter.setOutputSize(width, height);
        }
        if (mOutputFilter == null) {
            super.setOutputSize(width, height);
        } else {
            mWidth = width;
            mHeight = height;
        }
    }

    @Override
    public GLFrameBuffer getOutputFrame() {
        return mOutputFilter != null ? mOutputFilter.getOutputFrame() : super.getOutputFrame();
    }

    @Override
    public void draw() {
        int texture = mFilterSourceTexture;
        for (GLFilterBase filter : mFilters) {
            filter.setInputFrameBuffer(texture);
            filter.draw();
            texture = filter.getOutputTexture();
        }
    }
}
