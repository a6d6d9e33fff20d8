/*
 * Hosts the hashtag list fragment from activity_hashtag_list and acts as its OnFragmentListener;
 * the system back key is passed to HashTagListFragment so it can save changes, and its finished
 * callback closes the activity.
 */
package com.milevex.macaron;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.milevex.macaron.ui.R;

public class HashTagListActivity extends FragmentActivity implements OnFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hashtag_list);
    }

    @Override
    public void onBackPressed() {

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.hashtag_list_fragment);
        if (fragment instanceof HashTagListFragment) {
            ((HashTagListFragment)fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFragmentFinished(Fragment fragment) {
        finish();
    }

    @Override
    public boolean saveToGallery(Uri sourceUri, Uri saveUri, int rotation) {
        // Always reports that nothing was saved.
        return false; // Stub
    }
}
