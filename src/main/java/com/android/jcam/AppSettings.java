package com.android.jcam;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * App settings kept in the default shared preferences.
 */
public class AppSettings {
    private static final String KEY_MIRROR_MODE = "pref_mirror_mode";

    /** Whether front-camera photos are kept mirrored, as the preview shows them. Off by default. */
    public static boolean readMirrorMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_MIRROR_MODE, false);
    }
}
