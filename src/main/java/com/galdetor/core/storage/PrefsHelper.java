/*
 * Reads and writes three values in the private preferences file "com.galdetor.core": an install
 * id, an advertising id and a limit-ad-tracking flag. Each getter and setter opens the file anew.
 */
package com.galdetor.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdetor.core.prefs.PrefsUtil;

/**
 * Stored identifiers: the install id and the last known advertising id.
 */
public class PrefsHelper {
    private static SharedPreferences getPrefs(Context context) {
        return PrefsUtil.getSharedPreferences(context, "com.galdetor.core");
    }

    public static String getInstallId(Context context) {
        // Null until setInstallId has stored a value.
        return getPrefs(context).getString("install_id", null);
    }

    public static void setInstallId(Context context, String installId) {
        // On Android, putString with a null value removes the key, so passing null clears the
        // stored id.
        PrefsUtil.put(getPrefs(context), "install_id", installId);
    }

    public static String getAdId(Context context) {
        return getPrefs(context).getString("ad_id", null);
    }

    public static void setAdId(Context context, String adId) {
        PrefsUtil.put(getPrefs(context), "ad_id", adId);
    }

    public static boolean isLimitAdTracking(Context context) {
        // False when the flag was never stored.
        return getPrefs(context).getBoolean("limit_ad_tracking", false);
    }

    public static void setLimitAdTracking(Context context, boolean limited) {
        PrefsUtil.put(getPrefs(context), "limit_ad_tracking", limited);
    }
}
