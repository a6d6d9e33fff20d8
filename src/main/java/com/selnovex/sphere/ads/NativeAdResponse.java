/*
 * Parses an ad API reply, keeping only the first entry of data.banners as a NativeAdData; the base
 * ApiResult parse runs first and provides the isSuccess state that NativeAd checks.
 */
package com.selnovex.sphere.ads;

import com.selnovex.sphere.net.ApiResult;
import com.selnovex.sphere.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

class NativeAdResponse extends ApiResult {
    private static final String TAG = NativeAdResponse.class.getSimpleName();

    private NativeAdData banner;

    public NativeAdResponse(String data) {
        super(data);
    }

    @Override
    protected void parse(JSONObject jObject) {
        super.parse(jObject);

        // A missing data object or banners array makes getJSONObject or getJSONArray throw; the
        // exception is logged and banner stays null, so hasBanner is false and NativeAd reports
        // NO_FILL.
        try {
            JSONObject jData = jObject.getJSONObject("data");
            JSONArray jItems = jData.getJSONArray("banners");

            if (jItems != null && jItems.length() > 0) {
                JSONObject jItem = jItems.getJSONObject(0);
                banner = new NativeAdData();
                banner.loadFromJson(jItem);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public NativeAdData getBanner() {
        return banner;
    }

    public boolean hasBanner() {
        return banner != null;
    }
}
