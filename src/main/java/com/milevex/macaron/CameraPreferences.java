package com.milevex.macaron;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.milevex.macaron.submenu.HashTagManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera settings, kept in the app's default SharedPreferences.
 */
public class CameraPreferences {

    private static final String TAG = "CameraPreferences";

    private static final String KEY_HASHTAG_LIST = "pref_hashtag_list_key";
    /**
     * Changed by every write of the hashtag list; screens that show the list reload when it moves.
     */
    private static final String KEY_HASHTAG_REVISION = "pref_hashtag_revision_key";
    private static final String KEY_NEW_HASHTAGS = "pref_new_hashtags_key";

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
