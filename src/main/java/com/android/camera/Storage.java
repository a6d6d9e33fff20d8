package com.android.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The pictures this app keeps in the gallery.
 */
public class Storage {
    private static final String TAG = "Storage";

    /**
     * Saves the bitmap as a new JPEG picture in the gallery; returns its uri, or null when it
     * could not be saved.
     */
    public static Uri addImage(ContentResolver resolver, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            try (OutputStream out = resolver.openOutputStream(uri)) {
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                    return uri;
                }
            } catch (IOException e) {
                Log.e(TAG, "failed to save " + uri, e);
            }
            resolver.delete(uri, null, null);
        }
        return null;
    }

    /**
     * Returns true when the picture was removed.
     */
    public static boolean deleteImageWithResult(ContentResolver resolver, Uri uri) {
        return resolver.delete(uri, null, null) > 0;
    }
}
