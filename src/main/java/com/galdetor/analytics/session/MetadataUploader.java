/*
 * Uploads a snapshot of device, app and push metadata to the attribution metadata endpoint and
 * tracks whether a new upload is owed. After each successful upload a hash of the snapshot is
 * stored. On construction the current snapshot is hashed and compared with it, and a difference or
 * a missing hash sets a pending flag kept both in memory and in preferences. Callers can send at
 * once through the background task, or schedule a debounced send one second later on the main
 * looper.
 */
package com.galdetor.analytics.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galdetor.analytics.attribution.AttributionManager;
import com.galdetor.analytics.payload.EventData;
import com.galdetor.analytics.storage.AnalyticsConfig;
import com.galdetor.analytics.storage.AnalyticsPrefs;
import com.galdetor.core.adid.AdvertisingIdProvider;
import com.galdetor.core.device.DeviceInfoCollector;
import com.galdetor.core.network.ApiResponse;
import com.galdetor.core.network.BackgroundTask;
import com.galdetor.core.network.HttpRequest;
import com.galdetor.core.util.JsonCodec;
import com.galdetor.core.util.Logger;
import com.galdetor.message.model.MessageRequestParams;
import com.galdetor.message.prefs.PushPrefs;

import org.json.JSONObject;

public class MetadataUploader extends BackgroundTask<Long> {
    private final Context appContext;
    private Handler handler;
    /**
     * Mirrors the pending flag in preferences; only a successful upload in sendMetadata clears it.
     */
    private boolean pending;
    private AnalyticsConfig userProperties;
    /**
     * Posted by scheduleSend, so it runs on the main looper, and it only starts the background
     * upload.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            sendNow();
        }
    };

    public MetadataUploader(Context context, AnalyticsConfig config) {
        appContext = context;
        handler = new Handler(Looper.getMainLooper());
        userProperties = config;
        pending = false;
        // Runs during construction, so a changed snapshot is already marked pending when the
        // constructor returns.
        checkMetadataChanged();
    }

    /**
     * Writes the field and preferences under the object lock so both copies change together.
     */
    private void savePending(boolean isPending) {
        synchronized (this) {
            pending = isPending;
            AnalyticsPrefs.setMetadataPending(appContext, pending);
        }
    }

    /**
     * Builds the full request body: SDK, app, OS, device, config, context, push and identifier
     * fields, with the metadata snapshot and its extra fields nested inside. Returns true only on
     * a successful response. On failure neither the hash nor the pending flag changes, so the
     * change stays pending for a later attempt.
     */
    private boolean sendMetadata(Context context) {
        String installId = AdvertisingIdProvider.getInstance().getInstallId(context);
        String url = AttributionManager.getInstance().getMetadataUrl(installId);
        JSONObject httpParams = new JSONObject();
        DeviceInfoCollector.putSdkInfo(httpParams);
        DeviceInfoCollector.putAppInfo(context, httpParams);
        DeviceInfoCollector.putOsInfo(httpParams);
        DeviceInfoCollector.putDeviceInfo(httpParams);
        EventData.putConfig(httpParams, userProperties);
        EventData.putContextInfo(context, httpParams);
        MessageRequestParams.putPushInfo(context, httpParams);
        MessageRequestParams.putPushSettings(context, httpParams);
        DeviceInfoCollector.putIdentifiers(context, httpParams);
        JSONObject postData = buildMetadata();
        // The hash is taken before the extra fields are added, so it only reflects the metadata itself
        int hashCode = postData.toString().hashCode();
        DeviceInfoCollector.putExtraMetadata(context, postData);
        DeviceInfoCollector.putMetadata(httpParams, postData);
        ApiResponse apiResponse = sendRequest(HttpRequest.create(url, JsonCodec.encode(httpParams), false), 1);
        if (apiResponse != null && apiResponse.isSuccess()) {
            // Storing the hash only here means the next checkMetadataChanged compares against what
            // the server last accepted.
            AnalyticsPrefs.setMetadataHash(appContext, hashCode);
            savePending(false);
            return true;
        }
        return false;
    }

    private void checkMetadataChanged() {
        try {
            // A flag left pending by an earlier run wins over the hash check, so an unsent change
            // is not dropped.
            pending = AnalyticsPrefs.isMetadataPending(appContext);
            if (pending) {
                return;
            }
            // Without an FCM token the check ends here and nothing is marked.
            if (PushPrefs.getFcmToken(appContext) == null) {
                return;
            }
            int oldHash = AnalyticsPrefs.getMetadataHash(appContext);
            JSONObject data = buildMetadata();
            int newHash = data.toString().hashCode();
            // A stored hash of 0 counts as never uploaded. Example: a stored 0 forces pending,
            // while a stored 12345 with a new hash of 12345 leaves pending false.
            if (oldHash == 0 || newHash != oldHash) {
                markPending();
                if (Logger.isDebugEnabled()) {
                    Logger.debug(tag, "metadata changed: " + JsonCodec.format(data));
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Only these device, app and push metadata fields feed the change hash; other request fields
     * never trigger a resend on their own.
     */
    private JSONObject buildMetadata() {
        JSONObject data = new JSONObject();
        DeviceInfoCollector.putDeviceMetadata(appContext, data);
        DeviceInfoCollector.putAppMetadata(appContext, data);
        MessageRequestParams.putPushMetadata(appContext, data);
        return data;
    }

    @Override
    protected boolean doWork(Context context, Long taskData) {
        return sendMetadata(context);
    }

    public boolean isPending() {
        return pending;
    }

    public void markPending() {
        savePending(true);
    }

    public void markPendingIfLoggedIn() {
        if (PushPrefs.getFcmToken(appContext) != null) {
            markPending();
        }
    }

    public void sendNow() {
        start(appContext, null, null);
    }

    public void scheduleSend() {
        // Removing the earlier callback first collapses repeated calls within a second into one
        // send, one second after the last call.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1000);
    }
}
