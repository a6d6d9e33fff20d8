package com.android.jcam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.android.gallery3d.common.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads pictures from a uri, scaled down for the screen.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    /**
     * Loads a mutable bitmap whose longer side (the shorter one with useMin) is at most
     * maxSideLength, and puts the picture's own size into originalBounds. Null when it cannot be
     * read.
     */
    public static Bitmap loadConstrainedBitmap(Uri uri, Context context, int maxSideLength,
            Rect originalBounds, boolean useMin) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        originalBounds.set(0, 0, width, height);

        int side = useMin ? Math.min(width, height) : Math.max(width, height);
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= maxSideLength) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            return null;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        side = useMin ? Math.min(bitmap.getWidth(), bitmap.getHeight()) : longSide;
        if (side > maxSideLength) {
            bitmap = BitmapUtils.resizeDownBySideLength(bitmap, longSide * maxSideLength / side, true);
        }
        return bitmap;
    }

    /**
     * The clockwise rotation in degrees that the picture's EXIF orientation asks for.
     */
    public static int getMetadataRotation(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return new ExifInterface(in).getRotationDegrees();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "no orientation in " + uri, e);
            return 0;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot read " + uri, e);
            return null;
        }
    }
}
