/*
 * Holds one banner's fields as package-private values read directly by NativeAd; loadFromJson
 * fills them from one response item and stamps the load time, and printTrace logs them.
 */
package com.selnovex.sphere.ads;

import com.selnovex.sphere.util.JsonUtils;
import com.selnovex.sphere.util.Logger;

import org.json.JSONObject;

public class NativeAdData {
    private static final String TAG = NativeAdData.class.getSimpleName();

    String key = null;
    String appPackage = null;
    String name = null;
    String bannerTitle = null;
    String description = null;
    String iconUrl = null;
    String mainImageUrl = null;
    String clickUrl = null;
    String clickText = null;
    /**
     * Starts at 7, which loadFromJson also passes as the fallback to JsonUtils.getInt; NativeAd
     * hands the value to SphereTracker.addInstallTracking on click.
     */
    int dayKey = 7;
    /**
     * Zero until loadFromJson runs, then milliseconds since the epoch at parse time.
     */
    long loadTime = 0;

    /**
     * Reads the banner fields from a JSON item of the ad response.
     */
    public void loadFromJson(JSONObject jsonData) {

        // Every field is overwritten here, so reusing an instance for a new item keeps nothing
        // from the old one; whatever JsonUtils.getString returns for a missing key is stored as
        // is.
        key = JsonUtils.getString(jsonData, "key");
        clickUrl = JsonUtils.getString(jsonData, "clickUrl");
        appPackage = JsonUtils.getString(jsonData, "appPackage");
        iconUrl = JsonUtils.getString(jsonData, "icon");
        mainImageUrl = JsonUtils.getString(jsonData, "mainImage");
        name = JsonUtils.getString(jsonData, "name");
        description = JsonUtils.getString(jsonData, "desc");
        bannerTitle = JsonUtils.getString(jsonData, "bannerTitle");
        clickText = JsonUtils.getString(jsonData, "clickText");
        dayKey = JsonUtils.getInt(jsonData, "daykey", 7);
        loadTime = System.currentTimeMillis();
    }

    public void printTrace() {

        Logger.debug(TAG, "key: " + key);
        Logger.debug(TAG, "clickUrl: " + clickUrl);
        Logger.debug(TAG, "appPackage: " + appPackage);
        Logger.debug(TAG, "icon: " + iconUrl);
        Logger.debug(TAG, "mainImage: " + mainImageUrl);
        Logger.debug(TAG, "name: " + name);
        Logger.debug(TAG, "title: " + bannerTitle);
        Logger.debug(TAG, "desc: " + description);
        Logger.debug(TAG, "clickText: " + clickText);
        Logger.debug(TAG, "daykey: " + dayKey);
    }

}
