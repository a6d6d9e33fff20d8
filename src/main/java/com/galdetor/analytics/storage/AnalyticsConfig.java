/*
 * Holds two JSON objects in memory. Both are loaded from their own prefs file in the constructor,
 * and both are written back whole after every change. Every public method is synchronized on the
 * instance, so callers on different threads never see an object halfway through a change. The has
 * methods let a caller check whether a value is already stored before it sets one.
 */
package com.galdetor.analytics.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdetor.analytics.util.AnalyticsUtil;
import com.galdetor.core.prefs.PrefsUtil;
import com.galdetor.core.util.JsonCodec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user properties, flat (key: value) and nested (key1: {key2: value}), kept in prefs. A null
 * value removes the key.
 */
public class AnalyticsConfig {
    private final SharedPreferences mPrefs;
    private JSONObject mProperties;
    private JSONObject mNestedProperties;

    public AnalyticsConfig(Context context) {
        // A prefs file of its own, separate from the one AnalyticsPrefs uses.
        mPrefs = PrefsUtil.getSharedPreferences(context, "com.galdetor.analytics.properties");
        mProperties = load("properties");
        mNestedProperties = load("nested");
    }

    private JSONObject load(String key) {
        try {
            // A missing key gives "{}" and unreadable text gives an empty object, so the
            // constructor never fails on stored data.
            return new JSONObject(mPrefs.getString(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private void save() {
        // Both objects are saved together every time, so the two keys always match the memory
        // state. apply writes in the background.
        mPrefs.edit().putString("properties", mProperties.toString())
                .putString("nested", mNestedProperties.toString()).apply();
    }

    public synchronized boolean hasValue(String key, Object value) {
        // opt gives null for a missing key, and that null is what gets compared with value.
        return AnalyticsUtil.safeEquals(mProperties.opt(key), value);
    }

    public synchronized void setValue(String key, Object value) {
        JsonCodec.put(mProperties, key, value);
        save();
    }

    public synchronized boolean hasNestedValue(String key1, String key2, Long value) {
        JSONObject inner = mNestedProperties.optJSONObject(key1);
        // A missing outer key compares null with value.
        return AnalyticsUtil.safeEquals(inner != null ? inner.opt(key2) : null, value);
    }

    public synchronized void setNestedValue(String key1, String key2, Long value) {
        JSONObject inner = mNestedProperties.optJSONObject(key1);
        if (inner == null) {
            // optJSONObject returns the stored inner object itself, so the put below changes it in
            // place. A new object is made only when key1 is absent.
            inner = new JSONObject();
        }
        JsonCodec.put(inner, key2, value);
        // An inner object left empty is put back as null rather than as {}. For example, with
        // {a:{x:1}}, setNestedValue("a", "x", null) leaves the inner object empty, so null is put
        // under "a".
        JsonCodec.put(mNestedProperties, key1, inner.length() > 0 ? inner : null);
        save();
    }

    public synchronized int count() {
        return mProperties.length();
    }

    public synchronized boolean contains(String key) {
        return mProperties.has(key);
    }

    public synchronized void remove(String key) {
        mProperties.remove(key);
        save();
    }

    public synchronized void clear() {
        // Both objects are replaced at once, and the save stores the two empty objects.
        mProperties = new JSONObject();
        mNestedProperties = new JSONObject();
        save();
    }

    public synchronized JSONObject getProperties() {
        return copy(mProperties);
    }

    public synchronized JSONObject getNestedProperties() {
        return copy(mNestedProperties);
    }

    private static JSONObject copy(JSONObject object) {
        try {
            // Turning the object into text and parsing it back gives a deep copy, so callers
            // cannot change the state held here.
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
