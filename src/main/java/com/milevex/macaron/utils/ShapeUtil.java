package com.milevex.macaron.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Circle and rounded drawables and drawing onto bitmaps.
 */
public class ShapeUtil {

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Drawable getCircleDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    public static Drawable getCircleDrawable(int color, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = (GradientDrawable) getCircleDrawable(color);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static Drawable getCircleDrawable(int color, int strokeWidth, int strokeColor, float dashWidth, float dashGap) {
        GradientDrawable drawable = (GradientDrawable) getCircleDrawable(color);
        drawable.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);
        return drawable;
    }

    /**
     * A rectangle with rounded corners of this radius.
     */
    public static Drawable getRoundedRectDrawable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * A copy of the bitmap with its shape repeated in the colour behind it, moved by dx, dy, as a
     * shadow. The bitmap passed in is recycled, so the caller uses only the returned one.
     */
    public static Bitmap drawShadow(Bitmap bitmap, int dx, int dy, int color) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawBitmap(bitmap.extractAlpha(), dx, dy, paint);
        canvas.drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();
        return result;
    }

    /**
     * Paints the pattern image over the drawn part of the bitmap: tiled when repeat, else
     * stretched once over the whole bitmap.
     */
    public static void drawPattern(Context context, Bitmap bitmap, int patternId, boolean repeat) {
        Bitmap pattern = BitmapFactory.decodeResource(context.getResources(), patternId);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        Canvas canvas = new Canvas(bitmap);
        Rect bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (repeat) {
            paint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            canvas.drawRect(bounds, paint);
        } else {
            canvas.drawBitmap(pattern, null, bounds, paint);
        }
    }
}
