/*
 * Static getters and setters over one prefs file, each reading or writing a single key. Every call
 * fetches the SharedPreferences through PrefsUtil again, and nothing is cached here. Attribution
 * ids are stored as JSON text and parsed on each read. When nothing is stored, getters return
 * null, false or 0.
 */
package com.galdetor.analytics.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdetor.core.prefs.PrefsUtil;
import com.galdetor.core.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics SDK's stored settings and state.
 */
public class AnalyticsPrefs {
    private static SharedPreferences getPrefs(Context context) {
        return PrefsUtil.getSharedPreferences(context, "com.galdetor.analytics");
    }

    /**
     * Null when none are stored.
     */
    public static JSONObject getAttributionIds(Context context) {
        String ids = getPrefs(context).getString("attribution_ids", null);
        try {
            // The text is parsed again on every call, so each caller gets its own object.
            return ids != null ? new JSONObject(ids) : null;
        } catch (JSONException e) {
            // Stored text that is not valid JSON is logged and treated as if nothing were stored.
            Logger.exception(e);
            return null;
        }
    }

    public static void setAttributionIds(Context context, JSONObject ids) {
        // toString is called on ids, so ids must not be null.
        PrefsUtil.put(getPrefs(context), "attribution_ids", ids.toString());
    }

    public static String getReferrer(Context context) {
        return getPrefs(context).getString("referrer", null);
    }

    public static void setReferrer(Context context, String referrer) {
        PrefsUtil.put(getPrefs(context), "referrer", referrer);
    }

    public static void setCollectionEnabled(Context context, boolean enabled) {
        PrefsUtil.put(getPrefs(context), "collection_enabled", enabled);
    }

    public static String getAppLanguage(Context context) {
        return getPrefs(context).getString("app_language", null);
    }

    public static void setAppLanguage(Context context, String language) {
        PrefsUtil.put(getPrefs(context), "app_language", language);
    }

    public static boolean isMetadataPending(Context context) {
        // Defaults to false, so metadata is not pending until something sets the flag.
        return getPrefs(context).getBoolean("metadata_pending", false);
    }

    public static void setMetadataPending(Context context, boolean pending) {
        PrefsUtil.put(getPrefs(context), "metadata_pending", pending);
    }

    public static int getMetadataHash(Context context) {
        // Read as a long and narrowed to int. It is 0 when nothing is stored, so a stored hash of
        // 0 looks the same as no hash.
        return (int) getPrefs(context).getLong("metadata_hash", 0);
    }

    public static void setMetadataHash(Context context, int hash) {
        PrefsUtil.put(getPrefs(context), "metadata_hash", hash);
    }

    public static long getInstallTime(Context context) {
        // 0 means no install time has been recorded.
        return getPrefs(context).getLong("install_time", 0);
    }

    public static void setInstallTime(Context context, long time) {
        PrefsUtil.put(getPrefs(context), "install_time", time);
    }

    public static long getAppVersionCode(Context context) {
        // 0 means no version code has been recorded.
        return getPrefs(context).getLong("app_version_code", 0);
    }

    public static void setAppVersionCode(Context context, long versionCode) {
        PrefsUtil.put(getPrefs(context), "app_version_code", versionCode);
    }
}
