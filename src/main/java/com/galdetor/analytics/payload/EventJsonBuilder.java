package com.galdetor.analytics.payload;

import com.galdetor.core.util.JsonCodec;

import org.json.JSONObject;

public class EventJsonBuilder {
    /**
     * One event: name, time and, when given, its parameters. Null without a name.
     */
    public static JSONObject build(String name, long timestamp, JSONObject params) {
        if (name == null) {
            return null;
        }
        JSONObject event = new JSONObject();
        JsonCodec.put(event, "name", name);
        JsonCodec.put(event, "time", timestamp);
        JsonCodec.put(event, "params", params);
        return event;
    }
}
