/*
 * Shows one photo full-screen by hosting a PhotoViewFragment, which is configured from the launch
 * intent's data uri and from extras for auto-save, grid column and row counts, and edit mode. Back
 * presses and key events are passed to the fragment. The fragment answers through
 * OnFragmentListener: onFragmentFinished closes the activity, and saveToGallery decodes, rotates,
 * overlays and stores the picture, then gives the resulting uri back to the fragment.
 * mPhotoViewFragment must be set in onCreate before any of these callbacks run. When the screen is
 * recreated, the fragment is taken from the fragment manager instead of being added again.
 */
package com.android.jcam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.camera.Storage;
import com.milevex.macaron.OnFragmentListener;
import com.milevex.macaron.R;

import java.io.IOException;
import java.io.InputStream;

public class PhotoActivity extends FragmentActivity implements OnFragmentListener {
    public static final String VIEW_ACTION = "com.android.jcam.action.VIEW";

    public static final String KEY_AUTO_SAVE = "autoSaveMode";
    public static final String KEY_CLEAR_DEBUG_INFO_BACKGROUND = "debugInfoBackground";
    public static final String KEY_CAPTURE_COL_COUNT = "colCount";
    public static final String KEY_CAPTURE_ROW_COUNT = "rowCount";

    private static final String TAG = "PhotoActivity";

    private PhotoViewFragment mPhotoViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_photo);
        Intent intent = getIntent();
        // getExtras returns null when the intent carries no extras; the defaults below then stand.
        Bundle args = getIntent().getExtras();

        // intent param
        Uri uri = intent.getData();

        // args param
        boolean autoSave = false;
        // Defaults for absent extras or keys: no auto-save, a one-by-one grid and no edit mode.
        int colCount = 1;
        int rowCount = 1;
        int editMode = PhotoViewFragment.EDIT_MODE_NONE;
        if ( args != null ) {
            autoSave = args.getBoolean(KEY_AUTO_SAVE, autoSave);
            colCount = args.getInt(KEY_CAPTURE_COL_COUNT, colCount);
            rowCount = args.getInt(KEY_CAPTURE_ROW_COUNT, rowCount);
            editMode = args.getInt(PhotoViewFragment.KEY_EDIT_MODE, editMode);
        }

        mPhotoViewFragment = PhotoViewFragment.newInstance(this, uri, null, autoSave, editMode, colCount, rowCount);
        // With auto-save the camera has already stored the picture at uri.
        if (autoSave) mPhotoViewFragment.setSaveUri(uri);
        FragmentManager fm = getSupportFragmentManager();
        // A recreated screen gets its fragment back from the fragment manager; that one is kept.
        if (savedInstanceState != null) {
            // Found by the same container id the first launch added it under. The return skips the
            // add below, so no second fragment is placed on top of the restored one.
            mPhotoViewFragment = (PhotoViewFragment) fm.findFragmentById(R.id.fragment);
            if (autoSave) mPhotoViewFragment.setSaveUri(uri);
            return;
        }
        fm.beginTransaction()
        .add(R.id.fragment, mPhotoViewFragment)
        .commit();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the fragment alone, and super.onBackPressed is not called, so the activity
        // does not close here on its own.
        if ( mPhotoViewFragment != null ) {
            mPhotoViewFragment.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment sees each key first; the activity's default handling runs only when the
        // fragment returns false.
        return mPhotoViewFragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mPhotoViewFragment.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onFragmentFinished(Fragment fragment) {
        // When the fragment reports it is done, the whole activity closes with it.
        finish();
    }

    /**
     * Saves the full photo, upright and with the fragment's frame and logo, as a new picture in
     * the gallery, and hands its uri (null when saving failed) to the fragment.
     */
    @Override
    public boolean saveToGallery(Uri sourceUri, Uri saveUri, int rotation) {
        Uri newUri = null;
        // try-with-resources closes the stream on success and on failure. A missing source
        // surfaces as FileNotFoundException, which is an IOException, and is caught below.
        try (InputStream in = getContentResolver().openInputStream(sourceUri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Asks for a bitmap whose pixels may be changed, since drawOverlay is then applied to
            // it.
            options.inMutable = true;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // decodeStream returns null for data it cannot decode; nothing is stored, newUri stays
            // null and the method returns false.
            if (bitmap != null) {
                if (rotation != 0) {
                    Matrix matrix = new Matrix();
                    // createBitmap applies this to the whole picture, so 90 turns a 4000x3000
                    // image into 3000x4000, and drawOverlay then sees the upright size.
                    matrix.preRotate(rotation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                }
                mPhotoViewFragment.drawOverlay(bitmap);
                newUri = Storage.addImage(getContentResolver(), bitmap);
            }
        } catch (IOException e) {
            Log.e(TAG, "failed to save " + sourceUri, e);
            newUri = null;
        }
        // Reached on every path, failures included, so the fragment always learns the outcome;
        // null means no picture was stored.
        mPhotoViewFragment.setSaveUri(newUri);
        return newUri != null;
    }
}
