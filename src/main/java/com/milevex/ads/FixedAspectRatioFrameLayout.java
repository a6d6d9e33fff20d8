/*
 * A FrameLayout whose width is kept at its height times a ratio, which defaults to 0.75. The ratio
 * comes from the aspectRatio XML attribute or from setAspectRatio. onMeasure derives whichever
 * side the parent left open and passes an exact spec for it to the normal FrameLayout measure.
 */
package com.milevex.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FixedAspectRatioFrameLayout extends FrameLayout {

    private static final String TAG = "FixedAspectRatioFrameLayout";
    private float aspectRatio = 0.75f; // 3 / 4. Width = height * aspectRatio;

    /**
     * Constructs a new instance.
     *
     * @param context The context.
     * @param attrs   The attributes.
     */
    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        // The current field value serves as the default, so the layout keeps 0.75 when the XML
        // attribute is absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioFrameLayout);
        aspectRatio = ta.getFloat(R.styleable.FixedAspectRatioFrameLayout_aspectRatio, aspectRatio);
        ta.recycle();
    }

    /**
     * requestLayout makes the new ratio apply on the next measure pass.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int widthMode = MeasureSpec.getMode(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        int widthSize = MeasureSpec.getSize(widthSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);

        boolean adjustWidth;
        // With an exact height, the width is derived unless the width is also exact and nonzero.
        // With only an exact width, the height is derived. With neither exact, normal measuring
        // applies. Example: an exact height of 400 at 0.75 gives an exact width of 300, and an
        // exact width of 300 gives a height of 400.
        if (heightMode == MeasureSpec.EXACTLY) {
            adjustWidth = widthMode != MeasureSpec.EXACTLY || widthSize == 0;
        } else {
            if (widthMode == MeasureSpec.EXACTLY) {
                adjustWidth = false;
            } else {
                super.onMeasure(widthSpec, heightSpec);
                return;
            }
        }

        if (adjustWidth) {
            widthSpec = MeasureSpec.makeMeasureSpec((int) (heightSize * aspectRatio), MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec((int) (widthSize / aspectRatio), MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthSpec, heightSpec);
    }
}
