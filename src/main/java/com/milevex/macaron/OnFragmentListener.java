/*
 * Callbacks a fragment's host activity implements: finishing and gallery saving.
 */
package com.milevex.macaron;

import android.net.Uri;

import androidx.fragment.app.Fragment;

public interface OnFragmentListener {
    void onFragmentFinished(Fragment fragment);
    boolean saveToGallery(Uri sourceUri, Uri saveUri, int rotation);
}
