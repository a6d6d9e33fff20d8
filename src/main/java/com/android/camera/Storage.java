package com.android.camera;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * The pictures this app keeps in the gallery.
 */
public class Storage {
    /**
     * Returns true when the picture was removed.
     */
    public static boolean deleteImageWithResult(ContentResolver resolver, Uri uri) {
        return resolver.delete(uri, null, null) > 0;
    }
}
