/*
 * Keeps in-app message state in the private preferences file "com.galdetor.message.cache". The
 * campaign list is stored as the text it arrived in. The seen records, a map of campaign id to
 * record string, are written as one JSON object and read back into a new HashMap.
 */
package com.galdetor.message.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdetor.core.prefs.PrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The fetched campaigns (as the server sent them) and the seen records (campaign id to record),
 * kept across launches.
 */
public class MessageCacheStore {
    /**
     * Keys within that file; the two values are read and written independently.
     */
    private static final String CAMPAIGNS = "campaigns";
    private static final String SEEN_RECORDS = "seen_records";

    private static SharedPreferences getPrefs(Context context) {
        return PrefsUtil.getSharedPreferences(context, "com.galdetor.message.cache");
    }

    public static String getCampaignCache(Context context) {
        return getPrefs(context).getString(CAMPAIGNS, null);
    }

    public static void saveCampaignCache(Context context, String campaigns) {
        PrefsUtil.put(getPrefs(context), CAMPAIGNS, campaigns);
    }

    /**
     * Each call returns a new map, so changes reach storage only through saveSeenRecords.
     */
    public static Map<String, String> getSeenRecords(Context context) {
        Map<String, String> records = new HashMap<>();
        String stored = getPrefs(context).getString(SEEN_RECORDS, null);
        if (stored != null) {
            try {
                JSONObject json = new JSONObject(stored);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    records.put(key, json.getString(key));
                }
            } catch (JSONException e) {
                // A parse error drops every record, not just the bad one, and the caller gets an
                // empty map.
                records.clear();
            }
        }
        return records;
    }

    /**
     * Null removes the records.
     */
    public static void saveSeenRecords(Context context, Map<String, String> records) {
        // The whole map replaces what was stored, so a record left out of it is lost.
        PrefsUtil.put(getPrefs(context), SEEN_RECORDS, records != null ? new JSONObject(records).toString() : null);
    }
}
