package com.milevex.macaron.utils;

import android.content.Context;
import android.util.Log;

/**
 * Small app-wide helpers.
 */
public class AppUtil {
    /** Whether the device's language is Korean. */
    public static boolean isKorean(Context context) {
        return "ko".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static void debugLog(String tag, String message) {
        Log.d(tag, message);
    }
}
