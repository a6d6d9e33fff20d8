/*
 * Keeps the camera screen layout (16:9, 4:3 or 1:1, stored as an index in CameraPreferences) in
 * step with a MultiToggleButton and the GL renderer. Each selection pushes the matching ratio to
 * the renderer. A selection made by the user that differs from the stored index also notifies the
 * listener and then saves the new index. initialize needs the constructor to have received a
 * MultiToggleButton, and setFilterRenderer must come first for a selection's ratio to reach the
 * renderer.
 */
package com.milevex.macaron.submenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.milevex.jimage.gl.GLFilterRenderer;
import com.milevex.macaron.CameraPreferences;
import com.milevex.macaron.ui.MultiToggleButton;

public class ScreenLayoutController {
    private static final String TAG = ScreenLayoutController.class.getSimpleName();
    private Context mContext;
    private GLFilterRenderer mFilterRenderer;
    private MultiToggleButton mButton;
    private OnScreenLayoutChangedListener mScreenLayoutChangedListener;
    private static final int ASPECT_RATIO_16X9_INDEX = 0;
    private static final int ASPECT_RATIO_4X3_INDEX = 1;
    private static final int ASPECT_RATIO_1X1_INDEX = 2;

    /**
     * Indexed by the button's selection index, so the button's entries must stay in the order
     * 16:9, 4:3, 1:1; an index outside 0 to 2 throws.
     */
    private static final float AspectRatioContainer[] = new float[]{16.f / 9.f, 4.f / 3.f, 1};

    public void setOnScreenLayoutChangedListener(OnScreenLayoutChangedListener listener) {
        mScreenLayoutChangedListener = listener;
    }

    public interface OnScreenLayoutChangedListener {
        void onScreenLayoutChanged(boolean reload);
    }

    public ScreenLayoutController(Context base, View button) {
        mContext = base;

        if(button instanceof MultiToggleButton){
            mButton = (MultiToggleButton) button;
            mButton.setOnSelectedChangeListener(new MultiToggleButton.OnSelectedChangeListener() {
                @Override
                public void onSelectedChange(int index, boolean byUser) {
                    if(mFilterRenderer != null) {
                        float ratio = AspectRatioContainer[index];
                        mFilterRenderer.setAspectRatio(ratio);
                    }

                    if(byUser){
                        int preIndex = CameraPreferences.readScreenLayout(mContext);
                        if (preIndex != index) {
                            if (mScreenLayoutChangedListener != null){
                                // reload is true when the change enters or leaves 16:9 and false
                                // for a switch between 4:3 and 1:1. The listener runs before the
                                // preference is written, so it still reads the previous index.
                                mScreenLayoutChangedListener.onScreenLayoutChanged(preIndex == ASPECT_RATIO_16X9_INDEX || index == ASPECT_RATIO_16X9_INDEX);
                            }
                            CameraPreferences.writeScreenLayout(mContext, index);
                        }
                    }
                }
            });
        }
    }

    public void initialize() {
        int index = CameraPreferences.readScreenLayout(mContext);
        mButton.setSelectIndex(index);

        enableUI(true);
    }

    public void setFilterRenderer(GLFilterRenderer renderer){
        mFilterRenderer = renderer;
    }

    public void enableUI(boolean enable){
        if(mButton != null) {
            mButton.setEnabled(enable);
            mButton.setAlpha(enable? 1.f : 0.5f);
        }
    }

    public static boolean isAspectRatio16to9(Context base) {
        return CameraPreferences.readScreenLayout(base) == ASPECT_RATIO_16X9_INDEX;
    }

    public static float getAspectRatio(Context base) {
        // Any stored index other than 16:9, including 1:1, yields the 4:3 ratio.
        if (CameraPreferences.readScreenLayout(base) == ASPECT_RATIO_16X9_INDEX)
            return AspectRatioContainer[ASPECT_RATIO_16X9_INDEX];
        else
            return AspectRatioContainer[ASPECT_RATIO_4X3_INDEX];
    }

    public static String getAspectRatioName(Context base) {
        int ratio = CameraPreferences.readScreenLayout(base);
        switch (ratio) {
            case ASPECT_RATIO_16X9_INDEX:
                return "9:16"; //세로 화면 비율 16:9
            case ASPECT_RATIO_4X3_INDEX:
                return "3:4"; //세로 화면 비율 4:3
            case ASPECT_RATIO_1X1_INDEX:
                return "1:1"; //세로 화면 비율 1:1
        }
        // An index outside the three known layouts gives an empty name.
        return "";
    }

    /**
     * Draws a border of the given stroke around the bitmap and the lines between its col x row
     * cells, in place.
     */
    public static void drawFrames(Bitmap bitmap, int col, int row, int color, float stroke) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // The bitmap must be mutable for a Canvas to draw into it.
        Canvas canvas = new Canvas(bitmap);
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // The rectangle is inset by half the stroke so the whole border line stays inside the
        // bitmap.
        canvas.drawRect(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2, paint);
        for (int i = 1; i < col; i++) {
            // Interior lines sit at equal fractions of the size; for example, col 3 on a 300-pixel
            // width draws lines at 100 and 200. A col or row of 1 or less draws no lines on that
            // axis.
            canvas.drawLine(width * i / col, 0, width * i / col, height, paint);
        }
        for (int i = 1; i < row; i++) {
            canvas.drawLine(0, height * i / row, width, height * i / row, paint);
        }
    }
}
