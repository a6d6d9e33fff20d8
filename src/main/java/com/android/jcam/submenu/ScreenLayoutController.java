package com.android.jcam.submenu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ScreenLayoutController {
    /**
     * Draws a border of the given stroke around the bitmap and the lines between its col x row
     * cells, in place.
     */
    public static void drawFrames(Bitmap bitmap, int col, int row, int color, float stroke) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        Canvas canvas = new Canvas(bitmap);
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        canvas.drawRect(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2, paint);
        for (int i = 1; i < col; i++) {
            canvas.drawLine(width * i / col, 0, width * i / col, height, paint);
        }
        for (int i = 1; i < row; i++) {
            canvas.drawLine(0, height * i / row, width, height * i / row, paint);
        }
    }
}
