/*
 * Static helpers, each writing one section into a JSON object that is being built for an upload or
 * a metadata request. The session block is copied field by field. Device, app and identifier
 * fields come from DeviceInfoCollector, and the events array is put in as given. For properties
 * the order of calls matters: putConfig writes fresh copies of the stored objects under
 * "properties" and "nestedProperties", while putProperties adds keys to whatever object already
 * sits under "properties".
 */
package com.galdetor.analytics.payload;

import android.content.Context;

import com.galdetor.analytics.session.SessionTracker;
import com.galdetor.analytics.storage.AnalyticsConfig;
import com.galdetor.core.device.DeviceInfoCollector;
import com.galdetor.core.util.JsonCodec;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Writes the sections of an upload payload and of the metadata request.
 */
public class EventData {
    /**
     * The duration is taken from getDuration, so it is worked out here from the session and not
     * read from a stored field.
     */
    public static void putSession(JSONObject root, SessionTracker.SessionInfo session) {
        JSONObject json = new JSONObject();
        JsonCodec.put(json, "id", session.sessionId);
        JsonCodec.put(json, "count", session.count);
        JsonCodec.put(json, "updateCount", session.updateCount);
        JsonCodec.put(json, "startTime", session.startTime);
        JsonCodec.put(json, "endTime", session.endTime);
        JsonCodec.put(json, "duration", session.getDuration());
        JsonCodec.put(root, "session", json);
    }

    public static void putAppInfo(Context context, JSONObject root) {
        DeviceInfoCollector.putAppInfo(context, root);
    }

    public static void putSdkInfo(Context context, JSONObject root) {
        DeviceInfoCollector.putSdkInfo(root);
    }

    public static void putIdentifiers(Context context, JSONObject root) {
        DeviceInfoCollector.putIdentifiers(context, root);
    }

    /**
     * The locale, the time zone with its offset, and the current network, all read at the moment
     * of the call.
     */
    public static void putContextInfo(Context context, JSONObject root) {
        DeviceInfoCollector.putLocale(root);
        DeviceInfoCollector.putTimeZone(root);
        DeviceInfoCollector.putNetworkInfo(context, root);
    }

    public static void putEvents(JSONObject root, JSONArray events) {
        JsonCodec.put(root, "events", events);
    }

    /**
     * Adds to the payload's "properties", keeping what an earlier call put there.
     */
    public static void putProperties(JSONObject root, JSONObject properties) {
        // optJSONObject gives null when the key is missing or holds something that is not an
        // object. The new object is attached to root before it is filled, so the keys written into
        // it land in root.
        JSONObject merged = root.optJSONObject("properties");
        if (merged == null) {
            merged = new JSONObject();
            JsonCodec.put(root, "properties", merged);
        }
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Only the incoming keys are written, so a key that sits only in the earlier object
            // stays as it was.
            JsonCodec.put(merged, key, properties.opt(key));
        }
    }

    public static void putNestedProperties(JSONObject root, JSONObject properties) {
        JsonCodec.put(root, "nestedProperties", properties);
    }

    public static void putConfig(JSONObject root, AnalyticsConfig config) {
        // The getters return copies, so later changes to the payload leave the stored config
        // alone.
        JsonCodec.put(root, "properties", config.getProperties());
        JsonCodec.put(root, "nestedProperties", config.getNestedProperties());
    }
}
