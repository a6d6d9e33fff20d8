package com.galdetor.analytics.attribution;

import com.galdetor.analytics.SphereAttribution;

/**
 * Server addresses, session timeout and the attribution source. The server's base address
 * (http://host:port) is the setting "sphere.server", a system property; without it nothing is
 * sent and payloads wait in the store.
 */
public class AttributionManager {
    private static final AttributionManager sInstance = new AttributionManager();
    private final SphereAttribution mAttribution = new SphereAttribution();
    private SphereAttribution.VendorCallback mVendorCallback;
    private String mAppKey;

    public static AttributionManager getInstance() {
        return sInstance;
    }

    public SphereAttribution getAttribution() {
        return mAttribution;
    }

    public void setVendorCallback(SphereAttribution.VendorCallback callback) {
        mVendorCallback = callback;
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    private String getServerUrl(String path, String installId) {
        String server = System.getProperty("sphere.server");
        return server != null ? server + path + mAppKey + "/" + installId : null;
    }

    public String getUploadUrl(String installId) {
        return getServerUrl("/events/", installId);
    }

    public String getMetadataUrl(String installId) {
        return getServerUrl("/metadata/", installId);
    }

    /**
     * A session ends after 30 minutes in the background.
     */
    public long getSessionTimeout() {
        return 30 * 60 * 1000L;
    }
}
