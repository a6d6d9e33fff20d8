package com.android.camera;

import com.android.jcam.submenu.FilterController;

/**
 * Camera settings kept per camera.
 */
public class CameraSettings {
    private static final String KEY_LOMO = "pref_camera_lomo_key";

    /**
     * The lomo effect's index in FilterController's tables.
     */
    public static int readLomo(ComboPreferences preferences) {
        return preferences.getInt(KEY_LOMO, FilterController.getLomoDefault());
    }

    public static void writeLomo(ComboPreferences preferences, int lomoType) {
        preferences.putInt(KEY_LOMO, lomoType);
    }
}
