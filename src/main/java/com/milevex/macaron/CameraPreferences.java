package com.milevex.macaron;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.camera.ComboPreferences;
import com.milevex.macaron.submenu.HashTagManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera settings, kept in the app's default SharedPreferences; skin smoothing is kept per camera
 * in its ComboPreferences.
 */
public class CameraPreferences {

    private static final String TAG = "CameraPreferences";

    private static final String KEY_HASHTAG_LIST = "pref_hashtag_list_key";
    /**
     * Changed by every write of the hashtag list; screens that show the list reload when it moves.
     */
    private static final String KEY_HASHTAG_REVISION = "pref_hashtag_revision_key";
    private static final String KEY_NEW_HASHTAGS = "pref_new_hashtags_key";
    private static final String KEY_MASK_ID = "pref_mask_id_key";
    private static final String KEY_NEW_MASKS = "pref_new_masks_key";
    private static final String KEY_FILTER = "pref_filter_key";
    private static final String KEY_FILTER_VALUE = "pref_filter_value_key_";
    private static final String KEY_FAVORITE_SELECTED = "pref_favorite_selected_key";
    private static final String KEY_NEW_FILTERS = "pref_new_filters_key";
    private static final String KEY_SCREEN_LAYOUT = "pref_screen_layout_key";
    private static final String KEY_BEAUTY_ENABLE = "pref_camera_beauty_enable_key";
    private static final String KEY_BEAUTY_VALUE = "pref_camera_beauty_value_key";

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The stored hashtags in their order, as a new list; empty when none are stored.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<HashTagManager.HashTag> readHashTagList(Context context) {
        String value = getPreferences(context).getString(KEY_HASHTAG_LIST, null);
        if (value != null) {
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)))) {
                return (ArrayList<HashTagManager.HashTag>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                Log.w(TAG, "unreadable hashtag list", e);
            }
        }
        return new ArrayList<HashTagManager.HashTag>();
    }

    public static void writeHashTagList(Context context, ArrayList<HashTagManager.HashTag> list) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(list);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        getPreferences(context).edit()
                .putString(KEY_HASHTAG_LIST, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
                .putLong(KEY_HASHTAG_REVISION, readHashTagRevision(context) + 1)
                .apply();
    }

    public static long readHashTagRevision(Context context) {
        return getPreferences(context).getLong(KEY_HASHTAG_REVISION, 0);
    }

    /**
     * Marks a hashtag as new until the camera shows it.
     */
    public static void addNewHashtag(Context context, int id) {
        ArrayList<Integer> ids = readNewHashtags(context);
        ids.add(id);
        writeNewHashtags(context, ids);
    }

    public static ArrayList<Integer> readNewHashtags(Context context) {
        return readIds(context, KEY_NEW_HASHTAGS);
    }

    public static void writeNewHashtags(Context context, List<Integer> ids) {
        writeIds(context, KEY_NEW_HASHTAGS, ids);
    }

    /**
     * The chosen mask's or hashtag's id; 0 (none) until one is chosen.
     */
    public static int readMaskId(Context context) {
        return getPreferences(context).getInt(KEY_MASK_ID, 0);
    }

    public static void writeMaskId(Context context, int id) {
        getPreferences(context).edit().putInt(KEY_MASK_ID, id).apply();
    }

    /**
     * The ids of the masks still marked new.
     */
    public static ArrayList<Integer> readNewMasks(Context context) {
        return readIds(context, KEY_NEW_MASKS);
    }

    public static void writeNewMasks(Context context, List<Integer> ids) {
        writeIds(context, KEY_NEW_MASKS, ids);
    }

    /**
     * The chosen filter's id; 0 (none) until one is chosen.
     */
    public static int readFilter(Context context) {
        return getPreferences(context).getInt(KEY_FILTER, 0);
    }

    public static void writeFilter(Context context, int id) {
        getPreferences(context).edit().putInt(KEY_FILTER, id).apply();
    }

    /**
     * The strength of the filter with this id, 0..1; full strength until one is stored.
     */
    public static float readFilterValue(Context context, int id) {
        return getPreferences(context).getFloat(KEY_FILTER_VALUE + id, 1.0f);
    }

    public static void writeFilterValue(Context context, int id, float value) {
        getPreferences(context).edit().putFloat(KEY_FILTER_VALUE + id, value).apply();
    }

    /**
     * Whether the chosen filter was picked in the favorite area.
     */
    public static boolean readFavoriteSelected(Context context) {
        return getPreferences(context).getBoolean(KEY_FAVORITE_SELECTED, false);
    }

    public static void writeFavoriteSelected(Context context, boolean selected) {
        getPreferences(context).edit().putBoolean(KEY_FAVORITE_SELECTED, selected).apply();
    }

    /**
     * The ids of the filters still marked new.
     */
    public static ArrayList<Integer> readNewFilters(Context context) {
        return readIds(context, KEY_NEW_FILTERS);
    }

    public static void writeNewFilters(Context context, List<Integer> ids) {
        writeIds(context, KEY_NEW_FILTERS, ids);
    }

    /**
     * The preview's aspect ratio as ScreenLayoutController indexes it; 4:3 until one is chosen.
     */
    public static int readScreenLayout(Context context) {
        return getPreferences(context).getInt(KEY_SCREEN_LAYOUT, 1);
    }

    public static void writeScreenLayout(Context context, int index) {
        getPreferences(context).edit().putInt(KEY_SCREEN_LAYOUT, index).apply();
    }

    /**
     * Whether skin smoothing is on for the camera of these preferences.
     */
    public static boolean readBeautyEnabled(ComboPreferences preferences, boolean defaultValue) {
        return preferences.getBoolean(KEY_BEAUTY_ENABLE, defaultValue);
    }

    public static void writeBeautyEnabled(ComboPreferences preferences, boolean enabled) {
        preferences.putBoolean(KEY_BEAUTY_ENABLE, enabled);
    }

    /**
     * The skin smoothing amount, 0..1, for the camera of these preferences.
     */
    public static float readBeautyValue(ComboPreferences preferences, float defaultValue) {
        return preferences.getFloat(KEY_BEAUTY_VALUE, defaultValue);
    }

    public static void writeBeautyValue(ComboPreferences preferences, float value) {
        preferences.putFloat(KEY_BEAUTY_VALUE, value);
    }

    private static ArrayList<Integer> readIds(Context context, String key) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (String id : TextUtils.split(getPreferences(context).getString(key, ""), ",")) {
            ids.add(Integer.valueOf(id));
        }
        return ids;
    }

    /**
     * A null list clears the key.
     */
    private static void writeIds(Context context, String key, List<Integer> ids) {
        getPreferences(context).edit().putString(key, ids == null ? "" : TextUtils.join(",", ids)).apply();
    }
}
