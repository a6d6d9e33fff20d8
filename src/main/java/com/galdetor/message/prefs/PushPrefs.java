/*
 * Keeps push-messaging settings as key-value pairs in one named SharedPreferences file obtained
 * through PrefsUtil. Each setter writes a single key and each getter reads it back with a fixed
 * default. The has methods report whether a consent flag was ever written, which the getters
 * cannot show because they return the default for a missing key.
 */
package com.galdetor.message.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdetor.core.prefs.PrefsUtil;

public class PushPrefs {

    private static final String FCM_TOKEN = "fcm_token"; // FCM토큰

    private static final String LAST_MODIFIED = "last_modified"; // (fetch) last modified

    private static final String NOTIFY_AGREE_AD = "push_agree_ad"; // push 수신동의 > 광고성

    private static final String NOTIFY_AGREE_INFO = "push_agree_info"; // push 수신동의 > 정보성

    private static final String NOTIFY_AGREE_NIGHT = "push_agree_night"; // push 수신동의 > 야간(밤) 정보 수신동의 여부

    private static final String FETCH_INTERVAL = "fetch_interval"; // fetching interval

    private static final String SESSION_TIME = "session_time"; // session 시간

    public static SharedPreferences getPrefs(Context context) {
        // Every accessor goes through this method, so all keys share the file named here; changing
        // the name leaves values already stored unreachable.
        return PrefsUtil.getSharedPreferences(context, "com.galdetor.message");
    }

    /*******************************************************************
     *
     * Setters
     *
     *******************************************************************/

    public static void setFetchInterval(Context context, long interval) {
        PrefsUtil.put(getPrefs(context), FETCH_INTERVAL, interval);
    }

    public static void setFcmToken(Context context, String token) {
        PrefsUtil.put(getPrefs(context), PushPrefs.FCM_TOKEN, token);
    }

    public static void setPushAgreeAd(Context context, boolean agree) {
        PrefsUtil.put(getPrefs(context), NOTIFY_AGREE_AD, agree);
    }

    public static Boolean hasPushAgreeAd(Context context) {
        // Tests for the key rather than its value, so an explicitly stored false is told apart
        // from a key never written.
        return getPrefs(context).contains(NOTIFY_AGREE_AD);
    }

    public static void setSessionTime(Context context, long time) {

        PrefsUtil.put(getPrefs(context), SESSION_TIME, time);


    }

    public static void setLastModified(Context context, String lastModified) {
        PrefsUtil.put(getPrefs(context), LAST_MODIFIED, lastModified);
    }

    public static void setPushAgreeInfo(Context context, boolean agree) {
        PrefsUtil.put(getPrefs(context), NOTIFY_AGREE_INFO, agree);
    }

    public static Boolean hasPushAgreeInfo(Context context) {
        return getPrefs(context).contains(NOTIFY_AGREE_INFO);
    }

    public static void setPushAgreeNight(Context context, boolean agree) {
        PrefsUtil.put(getPrefs(context), NOTIFY_AGREE_NIGHT, agree);
    }

    public static Boolean hasPushAgreeNight(Context context) {
        return getPrefs(context).contains(NOTIFY_AGREE_NIGHT);
    }

    /*******************************************************************
     *
     * Getters
     *
     *******************************************************************/

    public static String getFcmToken(Context context) {
        // Null until a token has been saved with setFcmToken.
        return getPrefs(context).getString(PushPrefs.FCM_TOKEN, null);
    }

    public static long getFetchInterval(Context context) {
        // Falls back to 3600 when no interval has been stored.
        return getPrefs(context).getLong(FETCH_INTERVAL, 3600);
    }

    public static String getLastModified(Context context) {
        return getPrefs(context).getString(LAST_MODIFIED, null);
    }

    public static boolean getPushAgreeAd(Context context) {
        return getPrefs(context).getBoolean(NOTIFY_AGREE_AD, false);
    }

    public static boolean getPushAgreeInfo(Context context) {
        // The defaults differ: informational consent reads true when unset, while ad and night
        // consent read false.
        return getPrefs(context).getBoolean(NOTIFY_AGREE_INFO, true);
    }

    public static Boolean getPushAgreeNight(Context context) {
        // Returns a boxed Boolean, unlike the other flag getters, though the value is never null
        // because getBoolean is given a default.
        return getPrefs(context).getBoolean(NOTIFY_AGREE_NIGHT, false);
    }

    public static long getSessionTime(Context context) {
        // Returns 0 when no session time has been stored.
        return getPrefs(context).getLong(SESSION_TIME, 0);
    }
}
