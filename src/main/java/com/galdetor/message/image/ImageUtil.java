/*
 * Decodes an image file into a Bitmap shrunk by a sample factor chosen from a target width.
 * decodeSampledBitmap first reads only the bounds, computeInSampleSize rounds the raw factor from
 * calcSampleSize, and the full decode retries with a doubled factor when memory runs out.
 */
package com.galdetor.message.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galdetor.core.util.Logger;

public class ImageUtil {

    private static int calcSampleSize(BitmapFactory.Options opt, int dstWidth, int dstHeight) {

        final double w = opt.outWidth;
        final double h = opt.outHeight;

        int a, b;

        if (dstHeight < 0) {
            a = 1;
        } else {
            a = (int) Math.ceil(Math.sqrt(w * h / dstHeight));
        }

        if (dstWidth < 0) {
            b = 128;
        } else {
            // The smaller quotient wins, so the shorter side decides: a 4000x3000 image at width
            // 500 gives min(8, 6) = 6.
            b = (int) Math.min(Math.floor(w / dstWidth), Math.floor(h / dstWidth));
        }

        if (b < a) {
            return a;
        }

        if (dstHeight < 0 && dstWidth < 0) {
            return 1;
        }

        if (dstWidth < 0) {
            return a;
        }

        return b;
    }

    public static Bitmap decodeSampledBitmap(String filepath, int pixelsWidth) {

        Bitmap resizedBitmap = null;
        BitmapFactory.Options ops = new BitmapFactory.Options();

        // Do get bitmap info only
        ops.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the dimensions are filled in and no pixel memory is
        // allocated; an unreadable file leaves them at -1.
        resizedBitmap = BitmapFactory.decodeFile(filepath, ops);

        // Did cancel or failed get image info
        if (ops.mCancel || ops.outWidth == -1 || ops.outHeight == -1) {
            return null;
        }

        // Calculate rough sample size
        ops.inSampleSize = computeInSampleSize(ops, pixelsWidth, -1);

        // Decoding bitmap with inSample size option
        ops.inJustDecodeBounds = false;
        ops.inDither = false;
        ops.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Try the decoding again and increase the inSampleSize if the memory is not enough.
        final int maxTryCount = 3;
        // Each OutOfMemoryError doubles the factor, for example 8 to 16 to 32, and three failures
        // give null; a null from decodeFile itself is returned without a retry.
        for (int i = 0; i < maxTryCount; i++) {
            try {
                resizedBitmap = BitmapFactory.decodeFile(filepath, ops);
                return resizedBitmap;
            } catch (OutOfMemoryError error) {
                Logger.logError(error);
                ops.inSampleSize = ops.inSampleSize * 2;
                Logger.log("ImageUtil", "retry to decode, change sample size: " + ops.inSampleSize);
            }
        }

        // Failed to decode the image.
        return null;
    }

    private static int computeInSampleSize(BitmapFactory.Options opt, int dstWidth, int dstHeight) {

        if (dstWidth < 0 && dstHeight < 0) {
            return 1;
        }

        int approximateSampleSize = calcSampleSize(opt, dstWidth, dstHeight);

        // exact power of two sampling
        if (approximateSampleSize <= 8) {
            int highBit = 1;
            // Factors up to 8 round up to a power of two, so 6 becomes 8; larger ones round up to
            // a multiple of eight instead, so 12 becomes 16.
            while (highBit < approximateSampleSize) {
                highBit <<= 1;
            }
            return highBit;
        }

        // approximate sample size
        return ((approximateSampleSize + 7) / 8) * 8;
    }
}
