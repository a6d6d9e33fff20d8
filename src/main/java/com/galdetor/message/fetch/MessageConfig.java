/*
 * A lazily created, process-wide holder for the message display and open-link listeners, a
 * test-mode switch, and the builder of the message fetch URL. Its setters and getters are plain
 * field access with no locking, while getInstance uses double-checked locking to create the single
 * instance.
 */
package com.galdetor.message.fetch;

import android.content.Context;
import android.net.Uri;

import com.galdetor.core.adid.AdvertisingIdProvider;
import com.galdetor.core.util.AppInfo;
import com.galdetor.message.SphereMessageDisplayListener;
import com.galdetor.message.SphereMessageOpenLinkListener;

public class MessageConfig {
    private static MessageConfig instance = null;

    private SphereMessageDisplayListener displayListener = null;
    private SphereMessageOpenLinkListener openLinkListener = null;
    private boolean testMode = false;

    private MessageConfig() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static MessageConfig getInstance() {
        if(instance == null) {
            synchronized (MessageConfig.class) {
                if(instance == null)
                    instance = new MessageConfig();
            }
        }

        return instance;
    }

    public SphereMessageDisplayListener getDisplayListener() {
        return displayListener;
    }

    /**
     * Builds <server>/message/v1/fetch/<appId>/<installId>?_pl=A and adds _id and _lc only when
     * they are non-empty. Test mode switches to the test server on port 8886; the setting
     * "sphere.server" (a system property), when given, names the server instead.
     */
    public String buildFetchUrl(Context context) {
        String messageServerUrl = System.getProperty("sphere.server", testMode ? "https://msg-test.messaging.example:8886" : "https://msg.messaging.example");

        // The ids and the language are read on every call, so each URL carries the values current
        // at that moment.
        AdvertisingIdProvider idProvider = AdvertisingIdProvider.getInstance();
        String appId = idProvider.getAppId();
        String installId = idProvider.getInstallId(context);
        String adId = idProvider.getAdId(context);
        String lang = AppInfo.getLanguage(context);

        // appendPath encodes each segment. For example, app id a1 and install id i9 give the
        // server followed by /message/v1/fetch/a1/i9?_pl=A, with &_id and &_lc appended after that
        // when present.
        String url = messageServerUrl + "/message/v1/fetch";
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon()
                .appendPath(appId)
                .appendPath(installId)
                .appendQueryParameter("_pl", "A");

        if(adId != null && !adId.isEmpty())
            uriBuilder.appendQueryParameter("_id", adId);

        if(lang != null && !lang.isEmpty())
            uriBuilder.appendQueryParameter("_lc", lang);

        return uriBuilder.build().toString();
    }

    public void setDisplayListener(SphereMessageDisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    public void setOpenLinkListener(SphereMessageOpenLinkListener openLinkListener) {
        this.openLinkListener = openLinkListener;
    }

    /**
     * Only buildFetchUrl reads this flag, so it affects URLs built after the call.
     */
    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public SphereMessageOpenLinkListener getOpenLinkListener() {
        return openLinkListener;
    }
}
