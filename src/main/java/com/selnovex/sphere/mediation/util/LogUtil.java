/*
 * Wraps android.util.Log with a fixed "ADS-" tag prefix and two static switches: IS_LOGGABLE gates
 * info, warning, error and stack-trace output, while debug output needs both IS_LOGGABLE and
 * DEBUG_MODE to be true.
 */
package com.selnovex.sphere.mediation.util;

import android.util.Log;

import org.json.JSONObject;

public class LogUtil {
    private static boolean DEBUG_MODE = false;
    private static boolean IS_LOGGABLE = true;
    private static final String PREFIX = "ADS-";

    public static boolean isDebug() {
        return IS_LOGGABLE && DEBUG_MODE;
    }

    public static boolean isLoggable() {
        return IS_LOGGABLE;
    }

    public static void setIsLoggable(boolean loggable) {
        IS_LOGGABLE = loggable;
    }

    /**
     * Unlike the other levels, verbose logging checks neither switch and always reaches Log.v.
     */
    public static void v(String tag, String message) {
        Log.v(PREFIX + tag, message);
    }

    public static void i(String tag, String message) {
        if (isLoggable()) {
            Log.i(PREFIX + tag, message);
        }
    }

    public static void d(String tag, String message) {
        if (isDebug()) {
            Log.d(PREFIX + tag, message);
        }
    }

    /**
     * json.toString() runs only when debug is on, so the JSON is not serialized otherwise.
     */
    public static void d(String tag, JSONObject json) {
        if (isDebug()) {
            Log.d(PREFIX + tag, json.toString());
        }
    }

    public static void w(String tag, String message) {
        if (isLoggable()) {
            Log.w(PREFIX + tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (isLoggable()) {
            Log.e(PREFIX + tag, message);
        }
    }

    /**
     * Prints to standard error rather than through Log, so no tag or "ADS-" prefix is attached.
     */
    public static void printStackTrace(Exception exception) {
        if (isLoggable()) {
            exception.printStackTrace();
        }
    }
}
