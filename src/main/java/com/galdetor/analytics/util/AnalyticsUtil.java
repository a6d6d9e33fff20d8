/*
 * Static helpers for analytics: an activity's simple class name, a null-tolerant equality test,
 * and name validation that logs which rule failed, with the given label.
 */
package com.galdetor.analytics.util;

import android.app.Activity;

import com.galdetor.core.util.Logger;

public class AnalyticsUtil {
    public static String getActivityName(Activity activity) {
        return activity != null ? activity.getClass().getSimpleName() : null;
    }

    /**
     * Two nulls are equal through ==, and a null against a non-null is false.
     */
    public static boolean safeEquals(Object a, Object b) {
        if (a == b) {
            return true;
        }
        return a != null ? a.equals(b) : false;
    }

    public static boolean isValidName(String what, String name) {
        if (name == null) {
            Logger.error("AnalyticsUtil", "Name is required and can't be null. " + what + ": " + name);
            return false;
        } else if (name.length() == 0) {
            Logger.error("AnalyticsUtil", "Name is required and can't be empty. " + what + ": " + name);
            return false;
        } else {
            int codePoint = name.codePointAt(0);
            if (!Character.isLetter(codePoint)) {
                Logger.error("AnalyticsUtil", "Name must start with a letter. " + what + ": " + name);
                return false;
            }
            // Steps by code points so a surrogate pair counts as one character; the first code
            // point was already checked. Example: "a_1" passes and "a-1" fails.
            for (int i = Character.charCount(codePoint); i < name.length(); i += Character.charCount(codePoint)) {
                codePoint = name.codePointAt(i);
                if (codePoint != '_' && !Character.isLetterOrDigit(codePoint)) {
                    Logger.error("AnalyticsUtil", "Name must consist of letters, digits or _ (underscores). " + what + ": " + name);
                    return false;
                }
            }
            // The limit counts UTF-16 chars, not code points, and applies only after the character
            // rules pass.
            if (name.length() <= 40) {
                return true;
            }
            Logger.error("AnalyticsUtil", "Names can be up to 40 characters long. " + what + ": " + name);
            return false;
        }
    }
}
