/*
 * Stores an orientation and a drawable size. setOrientation, setDrawableSize and onSizeChanged
 * each rerun applyOrientation, which writes the rotation and one shared scale onto every current
 * child. The scale stays 1 unless the turn is 90 or 270 and all four sizes are positive.
 */
package com.milevex.macaron.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Turns its children against the device orientation so that they stay upright. Turned a quarter,
 * they are scaled so that a drawable of the given size still fits.
 */
public class RotateFrameLayout extends FrameLayout {
    private int mOrientation;
    private int mDrawableWidth;
    private int mDrawableHeight;

    public RotateFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        applyOrientation();
    }

    public void setDrawableSize(int width, int height) {
        mDrawableWidth = width;
        mDrawableHeight = height;
        applyOrientation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyOrientation();
    }

    private void applyOrientation() {
        int width = getWidth();
        int height = getHeight();
        float scale = 1.0f;
        // Example: a 1080x1920 view, a 400x300 drawable and orientation 90 give shown = min(2.7,
        // 6.4) = 2.7 and turned = min(3.6, 4.8) = 3.6, so scale = 3.6 / 2.7 ≈ 1.33.
        if (mOrientation % 180 != 0 && mDrawableWidth > 0 && mDrawableHeight > 0 && width > 0 && height > 0) {
            float shown = Math.min((float) width / mDrawableWidth, (float) height / mDrawableHeight);
            float turned = Math.min((float) width / mDrawableHeight, (float) height / mDrawableWidth);
            scale = turned / shown;
        }
        // Only the children present now are set; a child added later keeps its own transform until
        // the next call.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setRotation(-mOrientation);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
