/*
 * Each setParam writes into one JSONObject through JsonCodec.put and returns this for chaining.
 * build returns that same object, so a later setParam also changes a result already built.
 */
package com.galdetor.analytics;

import com.galdetor.core.util.JsonCodec;

import org.json.JSONObject;

/**
 * An event's parameters; setting a key again replaces its value.
 */
public class ParamBuilder {
    private final JSONObject mParams = new JSONObject();

    public static ParamBuilder builder() {
        return new ParamBuilder();
    }

    public ParamBuilder setParam(String key, String value) {
        JsonCodec.put(mParams, key, value);
        return this;
    }

    public ParamBuilder setParam(String key, long value) {
        JsonCodec.put(mParams, key, value);
        return this;
    }

    public ParamBuilder setParam(String key, double value) {
        JsonCodec.put(mParams, key, value);
        return this;
    }

    public JSONObject build() {
        return mParams;
    }
}
