/*
 * Wraps one private SharedPreferences file per camera id, reading with caller-given defaults and
 * writing each value in an edit of its own.
 */
package com.android.camera;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings of one camera, kept in shared preferences of their own.
 */
public class ComboPreferences {
    private final SharedPreferences mPreferences;

    public ComboPreferences(Context context, int cameraId) {
        // Camera 0's file is the package name followed by _camera_0.
        mPreferences = context.getSharedPreferences(context.getPackageName() + "_camera_" + cameraId,
                Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, but the next read already sees the value.
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public float getFloat(String key, float defaultValue) {
        return mPreferences.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }
}
