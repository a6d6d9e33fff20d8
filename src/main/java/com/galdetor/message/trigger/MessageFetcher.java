/*
 * Fetches in-app campaigns over HTTP as a BackgroundTask and tracks how often to refetch. fetch
 * hands the callback to runTask, which leads back to execute and then fetchMessages. The request
 * carries the stored Last-Modified value, the response can reset the interval, and the body goes
 * to FetchCallback.onFetched. Both the interval and Last-Modified live in PushPrefs, so they
 * persist across restarts.
 */
package com.galdetor.message.trigger;

import android.content.Context;

import com.galdetor.core.network.ApiResponse;
import com.galdetor.core.network.BackgroundTask;
import com.galdetor.core.network.HttpRequest;
import com.galdetor.core.util.Logger;
import com.galdetor.message.fetch.MessageConfig;
import com.galdetor.message.prefs.PushPrefs;

public class MessageFetcher extends BackgroundTask {

    public interface FetchCallback {
        boolean onFetched(String messages, boolean newMessages);
    }

    private final Context context;
    /**
     * In seconds, loaded from PushPrefs at construction; getFetchIntervalMillis converts it for
     * InAppMessageHandler.
     */
    private long fetchIntervalSeconds;

    public MessageFetcher(Context context) {
        super(null);
        this.context = context;
        this.fetchIntervalSeconds = PushPrefs.getFetchInterval(this.context);
    }

    /**
     * Clamps the fetch interval to 1..86400 seconds and stores it when it changed.
     */
    private void setFetchIntervalSeconds(long interval) {
        long oldVal = fetchIntervalSeconds;
        if (interval > 86400L) {
            fetchIntervalSeconds = 86400L;
        } else {
            // Example: 0 or a negative value becomes 1, and 100000 becomes 86400.
            fetchIntervalSeconds = Math.max(interval, 1L);
        }
        if (fetchIntervalSeconds != oldVal) {
            PushPrefs.setFetchInterval(context, fetchIntervalSeconds);
            if (Logger.isDebugEnabled()) {
                Logger.debug(logTag, "Fetch interval changed from " + oldVal + " to " + fetchIntervalSeconds);
            }
        }
    }

    public boolean fetch(Context context, FetchCallback callback) {
        return runTask(context, callback);
    }

    @Override
    public boolean execute(Context context, Object params) {
        // params holds the callback that fetch passed to runTask.
        return fetchMessages(context, (FetchCallback) params);
    }

    public long getFetchIntervalMillis() {
        return fetchIntervalSeconds * 1000L;
    }

    public boolean fetchMessages(Context context, FetchCallback callback) {
        String url = MessageConfig.getInstance().buildFetchUrl(context);
        String lastModified = PushPrefs.getLastModified(context);
        HttpRequest request = HttpRequest.create(url);
        request.setLastModified(lastModified);
        ApiResponse response = sendRequest(request);
        // A null response counts as failure, and its error text comes from
        // ApiResponse.getErrorMessage.
        boolean ok = (response != null && response.isSuccessful());
        if (ok) {
            try {
                String fetchInterval = response.getFetchInterval();
                if (fetchInterval != null) {
                    // Long.decode also accepts hex written with 0x or #. A value it cannot parse
                    // is logged and leaves the interval unchanged, and the fetch still counts as
                    // successful.
                    long intervalSeconds = Long.decode(fetchInterval);
                    setFetchIntervalSeconds(intervalSeconds);
                }
            } catch (Throwable e) {
                Logger.logException(e);
            }

            String messages = response.getBody();
            boolean newMessage = response.isModified();
            if (callback != null) {
                // The callback's result replaces ok. A response the callback rejects, or one that
                // reports no modification, is returned as a failure, and its Last-Modified is not
                // saved.
                ok = callback.onFetched(messages, newMessage);
            }
            if (ok) {
                String lastModifiedUpdated = response.getLastModified();
                // The new Last-Modified is stored only when it differs from the stored one. Stored
                // "A" with response "B" saves "B"; response null with stored "A" saves null; both
                // null saves nothing.
                if (lastModifiedUpdated == null || !lastModifiedUpdated.equals(lastModified)) {
                    if (lastModifiedUpdated != lastModified) {
                        PushPrefs.setLastModified(context, lastModifiedUpdated);
                    }
                }
            }
        } else {
            String errMsg = ApiResponse.getErrorMessage(response, "Failed to fetch messages.");
            Logger.error(logTag, errMsg);
        }
        Logger.info(logTag, "Finished to fetch messages.");
        return ok;
    }
}
