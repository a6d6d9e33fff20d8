package com.android.gallery3d.filtershow;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for an outside photo editor that is not part of this project: it closes at once and
 * hands back no result.
 */
public class FilterShowActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
