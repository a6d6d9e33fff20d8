/*
 * Bitmap and display-metric helpers for ad views. Both rounding methods draw a rounded-rectangle
 * mask into a new ARGB_8888 bitmap. They then draw the source bitmap over it with SRC_IN, so only
 * pixels under the mask survive. After that the source is recycled and the new bitmap is returned.
 * If the output allocation throws, the source is returned untouched and not recycled, so callers
 * must always use the return value instead of the argument.
 */
package com.milevex.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

public class Utils {

    /**
     * Density of the default display, for example 3.0 on a 480-dpi screen. The rounding helpers
     * use it to turn the dp corner radius into pixels.
     */
    public static float getDensity(Context context) {
        Display defaultDisplay = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return displayMetrics.density;
    }

    /**
     * Pixels for a length in dp, so 10 at density 3 gives 30 px.
     */
    public static float getDip(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * This returns a copy of the bitmap stretched to inMeasuredWidth x inMeasuredHeight, with
     * corners of radius dpCornerRadius*density. Each true flag fills that quadrant of the mask,
     * which squares its corner. For a 100x100 output, top-left covers 0,0 to 50,50.
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap, int dpCornerRadius, int inMeasuredWidth, int inMeasuredHeight, boolean setDefaultTopLeft, boolean setDefaultTopRight, boolean setDefaultBottomLeft, boolean setDefaultBottomRight) {
        Bitmap output = null;
        try {
            // A width or height of zero or less makes createBitmap throw. That lands in the catch,
            // which returns the source unchanged.
            output = Bitmap.createBitmap(inMeasuredWidth, inMeasuredHeight, Bitmap.Config.ARGB_8888);
        } catch (Exception ex) {
            ex.printStackTrace();
            return bitmap;
        }

        if (output == null) {
            return bitmap;
        }

        Canvas canvas = new Canvas(output);
        float density = getDensity(context);
        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, inMeasuredWidth, inMeasuredHeight);
        RectF rectF = new RectF(rect);
        // For example, 10 dp at density 3 gives a 30 px corner radius.
        float roundPx = dpCornerRadius * density;

        paint.setAntiAlias(true);
        // Clears the canvas to transparent so that areas outside the mask stay empty after the
        // SRC_IN draw.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        if (setDefaultTopLeft) {
            // Uses integer halving, so for an odd width such as 101 the left quadrant ends at 50.
            canvas.drawRect(0, 0, inMeasuredWidth / 2, inMeasuredHeight / 2, paint);
        }
        if (setDefaultTopRight) {
            canvas.drawRect(inMeasuredWidth / 2, 0, inMeasuredWidth, inMeasuredHeight / 2, paint);
        }
        if (setDefaultBottomLeft) {
            canvas.drawRect(0, inMeasuredHeight / 2, inMeasuredWidth / 2, inMeasuredHeight, paint);
        }
        if (setDefaultBottomRight) {
            canvas.drawRect(inMeasuredWidth / 2, inMeasuredHeight / 2, inMeasuredWidth, inMeasuredHeight, paint);
        }

        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // SRC_IN keeps the source pixels only where the mask has alpha, so the mask's gray colour
        // never shows in the result.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, rect, paint);
        
        // From here on the caller's bitmap is unusable; only the returned output may be drawn.
        bitmap.recycle();

        return output;
    }

    /**
     * Works like getRoundedCornerBitmap, except that the mask covers showTotalWidth x
     * showTotalHeight while the image fills inMeasuredWidth x inMeasuredHeight. Example: a 200x100
     * output with a 200x80 mask leaves the bottom 20 rows transparent and rounds the corners at
     * y=80. A mask larger than the output has its far corners cut off, so those corners look
     * square.
     */
    public static Bitmap getRoundedAdBitmap(Context context, Bitmap bitmap, int dpCornerRadius, int inMeasuredWidth, int inMeasuredHeight, int showTotalWidth, int showTotalHeight) {
        Bitmap output = null;
        try {
            output = Bitmap.createBitmap(inMeasuredWidth, inMeasuredHeight, Bitmap.Config.ARGB_8888);
        } catch (Exception ex) {
            ex.printStackTrace();
            return bitmap;
        }

        if (output == null) {
            return bitmap;
        }

        Canvas canvas = new Canvas(output);
        float density = getDensity(context);
        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, showTotalWidth, showTotalHeight);
        RectF rectF = new RectF(rect);
        float roundPx = dpCornerRadius * density;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect destination = new Rect(0, 0, inMeasuredWidth, inMeasuredHeight);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, destination, paint);

        // Recycled only on the success path, as in the method above.
        bitmap.recycle();
        
        return output;
    }
}
