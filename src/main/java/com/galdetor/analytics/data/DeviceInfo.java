package com.galdetor.analytics.data;

import android.content.Context;

import com.galdetor.analytics.storage.AnalyticsPrefs;
import com.galdetor.core.util.AppInfo;
import com.galdetor.core.util.JsonCodec;

import org.json.JSONObject;

import java.util.Locale;

public class DeviceInfo {
    /**
     * Properties every payload carries beside the user's: the app version and the language the
     * app set (else the device's).
     */
    public static JSONObject collect(Context context) {
        JSONObject properties = new JSONObject();
        String language = AnalyticsPrefs.getAppLanguage(context);
        JsonCodec.put(properties, "#appVersion", AppInfo.getVersionName(context));
        JsonCodec.put(properties, "#language", language != null ? language : Locale.getDefault().getLanguage());
        return properties;
    }
}
