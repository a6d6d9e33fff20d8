/*
 * Opens a named preferences file in private mode and writes one long, string or boolean per call,
 * each through its own editor.
 */
package com.galdetor.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void put(SharedPreferences prefs, String key, long value) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        prefs.edit().putLong(key, value).apply();
    }

    public static void put(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void put(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
