/*
 * Static writers, each adding a group of fields to the JSON object it is given. The values are
 * read at the moment of the call from Build, Locale, TimeZone, ConnectivityManager, AppInfo,
 * AdvertisingIdProvider and AnalyticsPrefs, so they show the device as it is at that moment.
 * putDeviceMetadata and putAppMetadata combine the smaller writers into the groups used for
 * metadata.
 */
package com.galdetor.core.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.galdetor.analytics.storage.AnalyticsPrefs;
import com.galdetor.core.adid.AdvertisingIdProvider;
import com.galdetor.core.util.AppInfo;
import com.galdetor.core.util.JsonCodec;

import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes the device, app and id fields that payloads and metadata carry.
 */
public class DeviceInfoCollector {
    /**
     * Written as "sdkVersion" by putSdkInfo.
     */
    public static final String SDK_VERSION = "1.0";

    public static void putOsInfo(JSONObject root) {
        JsonCodec.put(root, "os", "Android");
        JsonCodec.put(root, "osVersion", Build.VERSION.RELEASE);
        // RELEASE is the version string shown to users, and SDK_INT is the numeric API level.
        JsonCodec.put(root, "apiLevel", Build.VERSION.SDK_INT);
    }

    public static void putDeviceInfo(JSONObject root) {
        JsonCodec.put(root, "manufacturer", Build.MANUFACTURER);
        JsonCodec.put(root, "model", Build.MODEL);
    }

    /**
     * This overload also writes the screen size, which needs the Context for its resources.
     */
    public static void putDeviceInfo(Context context, JSONObject root) {
        putDeviceInfo(root);
        // DisplayMetrics gives the size in the current orientation, so rotating the screen swaps
        // width and height.
        JsonCodec.put(root, "screenWidth", context.getResources().getDisplayMetrics().widthPixels);
        JsonCodec.put(root, "screenHeight", context.getResources().getDisplayMetrics().heightPixels);
    }

    public static void putLocale(JSONObject root) {
        JsonCodec.put(root, "locale", Locale.getDefault().toString());
    }

    public static void putTimeZone(JSONObject root) {
        TimeZone zone = TimeZone.getDefault();
        JsonCodec.put(root, "timeZone", zone.getID());
        // getOffset at the current time includes daylight saving, and dividing by 60000 turns
        // milliseconds into minutes. For example, UTC+05:30 is 19800000 ms, which gives 330.
        JsonCodec.put(root, "utcOffset", zone.getOffset(System.currentTimeMillis()) / 60000);
    }

    /**
     * The active network's type name ("WIFI", "MOBILE"), or "none".
     */
    public static void putNetworkInfo(Context context, JSONObject root) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network both give null and so "none". The isConnected
        // check also gives "none" for a network that is not yet connected.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        JsonCodec.put(root, "network", (info != null && info.isConnected()) ? info.getTypeName() : "none");
    }

    public static void putSdkInfo(JSONObject root) {
        JsonCodec.put(root, "sdkVersion", SDK_VERSION);
    }

    public static void putAppInfo(Context context, JSONObject root) {
        JsonCodec.put(root, "package", context.getPackageName());
        JsonCodec.put(root, "appVersion", AppInfo.getVersionName(context));
        JsonCodec.put(root, "appVersionCode", AppInfo.getVersionCode(context));
    }

    /**
     * The install id, the advertising id with its tracking flag, and the stored attribution ids.
     */
    public static void putIdentifiers(Context context, JSONObject root) {
        AdvertisingIdProvider provider = AdvertisingIdProvider.getInstance();
        // All three id fields come from the shared provider instance.
        JsonCodec.put(root, "installId", provider.getInstallId(context));
        JsonCodec.put(root, "adId", provider.getAdId(context));
        JsonCodec.put(root, "adTracking", provider.isAdTrackingEnabled());
        // getAttributionIds returns null when no ids are stored.
        JsonCodec.put(root, "attributionIds", AnalyticsPrefs.getAttributionIds(context));
    }

    public static void putDeviceMetadata(Context context, JSONObject root) {
        putOsInfo(root);
        putDeviceInfo(context, root);
    }

    public static void putAppMetadata(Context context, JSONObject root) {
        putAppInfo(context, root);
        putSdkInfo(root);
    }

    /**
     * Fields that are sent with the metadata but left out of its hash.
     */
    public static void putExtraMetadata(Context context, JSONObject metadata) {
        // The time is taken on each call, so the value differs every time it is sent.
        JsonCodec.put(metadata, "sentTime", System.currentTimeMillis());
    }

    public static void putMetadata(JSONObject root, JSONObject metadata) {
        // The metadata is put in as one object under the "metadata" key.
        JsonCodec.put(root, "metadata", metadata);
    }
}
