/*
 * Static helpers for ad images: a dp-to-pixel conversion and two functions that clip a bitmap to a
 * rounded rectangle. Both clipping functions draw an opaque mask on a new ARGB_8888 canvas, then
 * draw the source through SRC_IN so only pixels under the mask survive, and recycle the source. If
 * the output bitmap cannot be created they return the source untouched.
 */
package com.android.jcam.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;

import com.milevex.utils.DisplayUtil;

public class Utils {
    /**
     * For example, 10 dp on a density-2.0 screen returns 20 px.
     */
    public static float getDip(Context context, float value) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * After a successful call the input bitmap is recycled and must not be used again; the source
     * is scaled to fill width by height.
     */
    public static Bitmap getRoundedCornerBitmap(Context context, final Bitmap bitmap, int dpCornerRadius, int width, int height, boolean isTopLeft, boolean isTopRight, boolean isBottomLeft, boolean isBottomRight) {
        Bitmap output = null;
        try {
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }
        if (output == null) {
            return bitmap;
        }
        Canvas canvas = new Canvas(output);

        final float densityMultiplier = DisplayUtil.getDensity();

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        // The radius is in dp and converted with DisplayUtil's density: 8 dp at density 2 gives 16
        // px.
        final float roundPx = dpCornerRadius * densityMultiplier;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // square off the corners that should stay sharp
        if(isTopLeft) {
            // Each flag fills one quadrant, e.g. isTopLeft covers (0,0) to (width/2, height/2).
            canvas.drawRect(0, 0, width/2, height/2, paint);
        }

        if(isTopRight) {
            canvas.drawRect(width/2, 0, width, height/2, paint);
        }

        if(isBottomLeft) {
            canvas.drawRect(0, height/2, width/2, height, paint);
        }

        if(isBottomRight) {
            canvas.drawRect(width/2, height/2, width, height, paint);
        }

        final Rect bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Under SRC_IN only the mask's coverage matters, not its color.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, bitmapRect, rect, paint);

        bitmap.recycle();

        return output;
    }

    /**
     * The source is stretched to destWidth by destHeight, but the rounded mask spans only
     * paddedWidth by paddedHeight from the top-left, so anything beyond the padded size ends up
     * transparent.
     */
    public static Bitmap getRoundedAdBitmap(Context context, Bitmap bitmap, int dpCornerRadius, int destWidth, int destHeight, int paddedWidth, int paddedHeight) {
        Bitmap output = null;
        try {
            output = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }
        if (output == null) {
            return bitmap;
        }
        Canvas canvas = new Canvas(output);

        final float densityMultiplier = DisplayUtil.getDensity();
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, paddedWidth, paddedHeight);
        final RectF rectF = new RectF(rect);
        final float roundPx = dpCornerRadius * densityMultiplier;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        final Rect bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final Rect destRect = new Rect(0, 0, destWidth, destHeight);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, bitmapRect, destRect, paint);

        // On this path the caller's bitmap is recycled; only the early returns above hand it back
        // intact.
        bitmap.recycle();

        return output;
    }
}
