package com.android.camera;

import android.app.AlertDialog;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.milevex.macaron.R;

/**
 * The camera screen. So far it holds only what the photo review screen calls on it.
 */
public class CameraActivity extends FragmentActivity {
    private static final String TAG = "CameraActivity";

    /**
     * Tells the user that the picture could not be saved; where names the step that failed.
     */
    public void showAlertSaveFailed(String where, int errorCode) {
        Log.e(TAG, "save failed at " + where + ": " + errorCode);
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.save_failed, errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
