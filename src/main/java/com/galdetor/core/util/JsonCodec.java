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
            Logger2.exception(e);
        }
        return root;
    }

    public static byte[] toBytes(JSONObject root) {
        return root.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] encode(JSONObject root) {
        return toBytes(root);
    }

    public static String format(JSONObject root) {
        try {
            return root.toString(2);
        } catch (JSONException e) {
            return root.toString();
        }
    }
}
