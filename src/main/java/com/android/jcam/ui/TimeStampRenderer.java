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
 * A view over the camera preview that draws the chosen time stamp with the current time, a third
 * of the preview's width wide, at the preview's bottom right. Each drawing takes the time anew,
 * so invalidating it at a time tick refreshes the time shown.
 */
public class TimeStampRenderer extends View {
    private TimeStamp mTimeStamp;
    private boolean mVisible;
    private final Rect mPreviewRect = new Rect();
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
     * Places the stamp in previewRect, the preview's area in this view, and draws it anew; null
     * keeps the area last given (the whole view until one is).
     */
    public void updateDrawRect(Rect previewRect) {
        if (previewRect != null) {
            mPreviewRect.set(previewRect);
        }
        invalidate();
    }

    /** The stamp is placed at each drawing, so a restored stamp only needs drawing. */
    public void restoreDrawRectIfNeeded() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mVisible || mTimeStamp == null) {
            return;
        }
        Rect area = mPreviewRect.isEmpty() ? new Rect(0, 0, getWidth(), getHeight()) : mPreviewRect;
        Bitmap bitmap = mTimeStamp.getTimeStampBitmap(getContext(), new Date());
        float width = area.width() / 3f;
        float margin = area.width() / 30f;
        canvas.drawBitmap(bitmap, null, new RectF(area.right - margin - width,
                area.bottom - margin - width * bitmap.getHeight() / bitmap.getWidth(),
                area.right - margin, area.bottom - margin), mPaint);
    }
}
