/*
 * Writes to Android's log under one fixed tag, with the caller's tag put before the message. A
 * volatile switch gates verbose, debug, info and warn. Error, exception, logException and logError
 * write whatever the switch says.
 */
package com.galdetor.core.util;

import android.util.Log;

/**
 * The SDK's log. Everything below error level is written only after enableLog(true).
 */
public class Logger {
    private static final String TAG = "Sphere";
    /**
     * Volatile, so a change made on one thread is seen by logging on other threads; logging starts
     * off.
     */
    private static volatile boolean sEnabled = false;

    public static void enableLog(boolean enabled) {
        sEnabled = enabled;
    }

    /**
     * All three is*Enabled checks report the same switch, so a caller can skip building a message
     * that would be dropped.
     */
    public static boolean isVerboseEnabled() {
        return sEnabled;
    }

    public static boolean isDebugEnabled() {
        return sEnabled;
    }

    public static boolean isInfoEnabled() {
        return sEnabled;
    }

    public static void verbose(String tag, String message) {
        if (sEnabled) Log.v(TAG, tag + ": " + message);
    }

    public static void debug(String tag, String message) {
        if (sEnabled) Log.d(TAG, tag + ": " + message);
    }

    public static void info(String tag, String message) {
        if (sEnabled) Log.i(TAG, tag + ": " + message);
    }

    public static void warn(String tag, String message) {
        if (sEnabled) Log.w(TAG, tag + ": " + message);
    }

    public static void error(String tag, String message) {
        Log.e(TAG, tag + ": " + message);
    }

    public static void log(String message) {
        // Goes through debug, so the message is dropped while logging is off.
        debug("Sphere", message);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void exception(Throwable e) {
        // Logs at warn level with the stack trace, whether or not logging is enabled.
        Log.w(TAG, e);
    }

    public static void logException(Throwable e) {
        exception(e);
    }

    public static void logError(Throwable e) {
        // Logs at error level with an empty message and the stack trace.
        Log.e(TAG, "", e);
    }
}
