package com.android.jcam.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.jcam.submenu.TimeStampManager.TimeStamp;

import java.util.Date;

/**
 * A view over the camera preview that draws the chosen time stamp with the time of its last
 * update, a third of the preview's width wide, at the preview's bottom right.
 */
public class TimeStampRenderer extends View {
    private TimeStamp mTimeStamp;
    private boolean mVisible;
    private Bitmap mBitmap;
    private final Rect mPreviewRect = new Rect();
    private final RectF mDrawRect = new RectF();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public TimeStampRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimeStamp(TimeStamp timeStamp) {
        mTimeStamp = timeStamp;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        invalidate();
    }

    /**
     * Draws the stamp anew for the current time and places it in previewRect, the preview's area
     * in this view; null keeps the area last given (the whole view until one is).
     */
    public void updateDrawRect(Rect previewRect) {
        if (previewRect != null) {
            mPreviewRect.set(previewRect);
        }
        Rect area = mPreviewRect.isEmpty() ? new Rect(0, 0, getWidth(), getHeight()) : mPreviewRect;
        mBitmap = mTimeStamp != null ? mTimeStamp.getTimeStampBitmap(getContext(), new Date()) : null;
        if (mBitmap == null || area.isEmpty()) {
            mDrawRect.setEmpty();
        } else {
            float width = area.width() / 3f;
            float margin = area.width() / 30f;
            mDrawRect.set(area.right - margin - width, area.bottom - margin - width * mBitmap.getHeight() / mBitmap.getWidth(),
                    area.right - margin, area.bottom - margin);
        }
        invalidate();
    }

    /** Places the stamp once the view has its size, if it has not been placed yet. */
    public void restoreDrawRectIfNeeded() {
        if (mDrawRect.isEmpty()) {
            updateDrawRect(null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateDrawRect(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mVisible && mBitmap != null && !mDrawRect.isEmpty()) {
            canvas.drawBitmap(mBitmap, null, mDrawRect, mPaint);
        }
    }
}
