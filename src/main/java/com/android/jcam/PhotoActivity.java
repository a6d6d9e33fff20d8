package com.android.jcam;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.view.WindowManager;

import com.android.camera.MediaSaveService;
import com.milevex.macaron.R;

public class PhotoActivity extends FragmentActivity implements PhotoViewFragment.OnFragmentListener {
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
        // requestWindowFeature must run before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_photo);
        Intent intent = getIntent();
        // Extras can be null when the launching intent carries none.
        Bundle args = getIntent().getExtras();

        // intent param
        Uri uri = intent.getData();

        // args param
        boolean autoSave = false;
        int colCount = 1;
        int rowCount = 1;
        // Without extras the defaults hold: no auto-save and a 1x1 capture grid.
        if ( args != null ) {
            autoSave = args.getBoolean(KEY_AUTO_SAVE, autoSave);
            colCount = args.getInt(KEY_CAPTURE_COL_COUNT, colCount);
            rowCount = args.getInt(KEY_CAPTURE_ROW_COUNT, rowCount);
        }

        mPhotoViewFragment = PhotoViewFragment.newInstance(uri, null, autoSave, colCount, rowCount);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
        .add(R.id.fragment, mPhotoViewFragment)
        .commit();
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the fragment instead of finishing here; the activity closes only when
        // the fragment calls onFragmentFinished.
        if ( mPhotoViewFragment != null ) {
            mPhotoViewFragment.onBackPressed();
        }
    }

    @Override
    public void onFragmentFinished() {
        finish();
    }

    @Override
    public MediaSaveService getMediaSaveService() {
        // This activity offers no MediaSaveService, so callers always get null.
        return null;
    }
}
