package com.android.jcam;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.jcam.submenu.LogoMenu;
import com.milevex.macaron.FavoriteManager;
import com.android.jcam.submenu.TimeStampManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milevex.macaron.utils.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * App settings kept in the default shared preferences.
 */
public class AppSettings {
    private static final String KEY_MIRROR_MODE = "pref_mirror_mode";
    private static final String KEY_USER_ID = "pref_user_id";
    private static final String KEY_USER_KOREAN = "pref_user_korean";
    private static final String KEY_PURCHASED_ITEMS = "pref_purchased_items";
    private static final String KEY_LOGO_INDEX = "pref_logo_index";
    private static final String KEY_SNS_LIST = "pref_sns_list";
    private static final String KEY_FAVORITES = "pref_favorites";
    private static final String KEY_TIME_STAMP_LIST = "pref_time_stamp_list";
    private static final String KEY_TIME_STAMP_SELECTED = "pref_time_stamp_selected";
    private static final String KEY_TIME_STAMP_NEW_INDICATOR_COUNT_DOWN = "pref_time_stamp_new_indicator_count_down";
    private static final String KEY_HASHTAG_SETTING_NEW_INDICATOR = "pref_hashtag_setting_new_indicator_countdown";
    private static final String KEY_SHOW_HASHTAG_MESSAGE = "pref_show_hashtag_message_countdown";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Whether front-camera photos are kept mirrored, as the preview shows them. Off by default. */
    public static boolean readMirrorMode(Context context) {
        return prefs(context).getBoolean(KEY_MIRROR_MODE, false);
    }

    /** The stored user id, or "" while none is stored. */
    public static String readUserId(Context context) {
        return prefs(context).getString(KEY_USER_ID, "");
    }

    public static void writeUserId(Context context, String userId) {
        prefs(context).edit().putString(KEY_USER_ID, userId).commit();
    }

    /** Purchased items (filter id to item id), stored as "filter:item" pairs joined by commas. */
    public static HashMap<Integer, Integer> readPurchasedItems(Context context) {
        HashMap<Integer, Integer> items = new HashMap<Integer, Integer>();
        for (String pair : prefs(context).getString(KEY_PURCHASED_ITEMS, "").split(",")) {
            int colon = pair.indexOf(':');
            if (colon > 0) {
                items.put(Integer.valueOf(pair.substring(0, colon)), Integer.valueOf(pair.substring(colon + 1)));
            }
        }
        return items;
    }

    public static void writePurchasedItems(Context context, HashMap<Integer, Integer> items) {
        StringBuilder pairs = new StringBuilder();
        for (Map.Entry<Integer, Integer> item : items.entrySet()) {
            pairs.append(pairs.length() > 0 ? "," : "").append(item.getKey()).append(':').append(item.getValue());
        }
        prefs(context).edit().putString(KEY_PURCHASED_ITEMS, pairs.toString()).commit();
    }

    /** Whether the user counts as Korean; nothing stores it yet, so the device language decides. */
    public static boolean readUserKorean(Context context) {
        return prefs(context).getBoolean(KEY_USER_KOREAN, AppUtil.isKorean(context));
    }

    /** A setting of the settings screen; one never stored is off. */
    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /** The position of the chosen logo in LogoMenu.ITEMS. */
    public static int readLogoIndex(Context context) {
        return prefs(context).getInt(KEY_LOGO_INDEX, LogoMenu.LOGO_DEFAULT);
    }

    public static void writeLogoIndex(Context context, int index) {
        prefs(context).edit().putInt(KEY_LOGO_INDEX, index).commit();
    }

    /** The share targets' ids in their order, joined by spaces; defaultList while none is stored. */
    public static String readSnsList(Context context, String defaultList) {
        return prefs(context).getString(KEY_SNS_LIST, defaultList);
    }

    public static void writeSnsList(Context context, String list) {
        prefs(context).edit().putString(KEY_SNS_LIST, list).commit();
    }

    /** The favorite filter ids in their order; FavoriteManager's default list while none is stored. */
    public static ArrayList<Integer> readFavorites(Context context) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (String id : TextUtils.split(prefs(context).getString(KEY_FAVORITES, FavoriteManager.getDefaultList()), " ")) {
            ids.add(Integer.valueOf(id));
        }
        return ids;
    }

    public static void writeFavorites(Context context, ArrayList<Integer> ids) {
        prefs(context).edit().putString(KEY_FAVORITES, TextUtils.join(" ", ids)).commit();
    }

    /** The saved D-days as JSON (their fields have no accessors, so Gson reads them); empty while none is stored. */
    public static ArrayList<TimeStampManager.TimeStampBase> readTimeStampList(Context context) {
        return new Gson().fromJson(prefs(context).getString(KEY_TIME_STAMP_LIST, "[]"),
                new TypeToken<ArrayList<TimeStampManager.TimeStampBase>>() {}.getType());
    }

    public static void writeTimeStampList(Context context, ArrayList<TimeStampManager.TimeStampBase> list) {
        prefs(context).edit().putString(KEY_TIME_STAMP_LIST, new Gson().toJson(list)).commit();
    }

    /** The chosen position in the time menu: 0 none, n the n-th entry of TimeStampManager.loadTimeStampList. */
    public static int readTimeStampSelected(Context context) {
        return prefs(context).getInt(KEY_TIME_STAMP_SELECTED, 0);
    }

    public static void writeTimeStampSelected(Context context, int position) {
        prefs(context).edit().putInt(KEY_TIME_STAMP_SELECTED, position).commit();
    }

    /** Above 0 while the time menu's coach overlay has not been shown. */
    public static int readTimeStampNewIndicatorCountDown(Context context) {
        return prefs(context).getInt(KEY_TIME_STAMP_NEW_INDICATOR_COUNT_DOWN, 1);
    }

    public static void writeTimeStampNewIndicatorCountDown(Context context, int countDown) {
        prefs(context).edit().putInt(KEY_TIME_STAMP_NEW_INDICATOR_COUNT_DOWN, countDown).commit();
    }

    /** How many more taps on the add-hashtag button keep its "new" mark; one until it is tapped. */
    public static int readHashtagSettingNewIndicatorCountDown(Context context) {
        return prefs(context).getInt(KEY_HASHTAG_SETTING_NEW_INDICATOR, 1);
    }

    public static void writeHashtagSettingNewIndicatorCountDown(Context context, int count) {
        prefs(context).edit().putInt(KEY_HASHTAG_SETTING_NEW_INDICATOR, count).commit();
    }

    /** How many more times the add-hashtag hint may show; three at first. */
    public static int readShowHashtagMessageCountDown(Context context) {
        return prefs(context).getInt(KEY_SHOW_HASHTAG_MESSAGE, 3);
    }

    public static void writeShowHashtagMessageCountDown(Context context, int count) {
        prefs(context).edit().putInt(KEY_SHOW_HASHTAG_MESSAGE, count).commit();
    }
}
