package com.android.gallery3d.common;

import android.graphics.Bitmap;

public class BitmapUtils {
    /**
     * Scales the bitmap down so that its longer side is at most maxLength. A bitmap that fits
     * already comes back as the same object; otherwise the source is recycled when asked.
     */
    public static Bitmap resizeDownBySideLength(Bitmap bitmap, int maxLength, boolean recycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = Math.min((float) maxLength / width, (float) maxLength / height);
        if (scale >= 1.0f) {
            return bitmap;
        }
        Bitmap target = Bitmap.createScaledBitmap(bitmap,
                Math.round(width * scale), Math.round(height * scale), true);
        if (recycle) {
            bitmap.recycle();
        }
        return target;
    }
}
