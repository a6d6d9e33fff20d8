package com.milevex.macaron.utils;

import android.util.Log;

/**
 * Small app-wide helpers.
 */
public class AppUtil {
    public static void debugLog(String tag, String message) {
        Log.d(tag, message);
    }
}
