/*
 * Wraps org.json calls so callers neither catch JSONException nor handle absent keys. Puts log
 * their failure and return the same object. Reads fall back to null or a given default. Output is
 * compact UTF-8 bytes or indented text.
 */
package com.galdetor.core.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class JsonCodec {
    /**
     * A value JSON can't hold (NaN, infinity) is logged and left out. A null value removes the key.
     */
    public static JSONObject put(JSONObject root, String key, Object value) {
        try {
            root.put(key, value);
        } catch (JSONException e) {
            Logger.exception(e);
        }
        // Returning root lets calls be chained on one object.
        return root;
    }

    public static JSONObject optObject(JSONObject root, String key) {
        return root.optJSONObject(key);
    }

    /**
     * Null when the key is absent or null.
     */
    public static String optString(JSONObject root, String key) {
        // Other types are turned into text, so a number 5 comes back as "5".
        return root.isNull(key) ? null : root.optString(key);
    }

    public static int optInt(JSONObject root, String key, int fallback) {
        // The fallback is returned when the key is absent or its value can't be read as a number;
        // a string such as "12" gives 12.
        return root.optInt(key, fallback);
    }

    public static long optLong(JSONObject root, String key, long fallback) {
        return root.optLong(key, fallback);
    }

    public static byte[] toBytes(JSONObject root) {
        return root.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] encode(JSONObject root) {
        // Gives the same bytes as toBytes.
        return toBytes(root);
    }

    public static String format(JSONObject root) {
        try {
            // Nested values are indented by two spaces; on failure the compact form is returned
            // instead.
            return root.toString(2);
        } catch (JSONException e) {
            return root.toString();
        }
    }
}
