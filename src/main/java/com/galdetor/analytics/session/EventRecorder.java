/*
 * Buffers recorded events and packs them into upload payloads. recordEvent turns a name, timestamp
 * and parameters into event JSON and adds it to a queue bounded at 100 that is built over an event
 * database. buildAndUploadPayload assembles a root object with session, app, SDK, identifier and
 * device details, drains both the database and the queue into its event list, adds user and device
 * properties, and hands the serialized bytes to EventUploader.enqueuePayload. Adding to the queue
 * and draining it are both synchronized on mQueue.
 */
package com.galdetor.analytics.session;

import android.content.Context;

import com.galdetor.analytics.callback.EventListener;
import com.galdetor.analytics.storage.AnalyticsConfig;
import com.galdetor.analytics.data.DeviceInfo;
import com.galdetor.analytics.database.BoundedQueue;
import com.galdetor.analytics.database.EventDatabase;
import com.galdetor.analytics.payload.EventData;
import com.galdetor.analytics.payload.EventJsonBuilder;
import com.galdetor.core.device.DeviceInfoCollector;
import com.galdetor.core.util.JsonCodec;
import com.galdetor.core.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventRecorder {
    private Context mContext;
    private EventUploader mUploader;
    private AnalyticsConfig mUserProperties;
    private EventDatabase mEventDatabase;
    private EventListener mEventListener;
    private final BoundedQueue<JSONObject> mQueue;

    public Context getContext() {
        return mContext;
    }

    public EventRecorder(Context context,
                         EventUploader uploader,
                         AnalyticsConfig userProperties) {
        mContext = context;
        mUploader = uploader;
        mUserProperties = userProperties;
        mEventDatabase = new EventDatabase(context);
        // Queue bounded at 100 and built over the event database, so getPendingCount adds the two
        // sizes.
        mQueue = new BoundedQueue<>(mEventDatabase, 100);
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public void buildAndUploadPayload(SessionTracker.SessionInfo session) {
        Logger.debug("EventRecorder", "makePayloadToUpload");

        final Context ctx = getContext();
        try {
            JSONObject root = new JSONObject();
            EventData.putSession(root, session);
            EventData.putAppInfo(ctx, root);
            EventData.putSdkInfo(ctx, root);
            EventData.putIdentifiers(ctx, root);
            DeviceInfoCollector.putOsInfo(root);
            DeviceInfoCollector.putDeviceInfo(ctx, root);
            DeviceInfoCollector.putLocale(root);
            DeviceInfoCollector.putTimeZone(root);
            DeviceInfoCollector.putNetworkInfo(ctx, root);

            synchronized (mQueue) {
                // Stored events come first in the array, followed by those still in the memory
                // queue; the database is emptied before the payload is queued.
                JSONArray eventsPending = mEventDatabase.getAll();
                mEventDatabase.deleteAll();
                int pendingQueueSize = mQueue.size();
                if (pendingQueueSize > 0) {
                    Logger.debug("EventRecorder", "pending events count:" + pendingQueueSize);
                    for (int i = 0; i < pendingQueueSize; ++i) {
                        JSONObject eventObj = mQueue.get(i);
                        // Null entries in the queue are skipped, not added to the event list.
                        if (eventObj != null) {
                            eventsPending.put(eventObj);
                        }
                    }
                    mQueue.clear();
                }
                EventData.putEvents(root, eventsPending);
            }

            EventData.putProperties(root, mUserProperties.getProperties());
            EventData.putNestedProperties(root, mUserProperties.getNestedProperties());

            // A failure collecting device properties is logged, and the payload is still built and
            // queued without them.
            try {
                EventData.putProperties(root, DeviceInfo.collect(ctx));
            } catch (Throwable e) {
                Logger.exception(e);
            }

            byte[] payload = JsonCodec.toBytes(root);
            mUploader.enqueuePayload(payload);
        } catch (Throwable e) {
            Logger.exception(e);

            // drop the pending events when building the payload fails
            mEventDatabase.deleteAll();
            mQueue.clear();
        }
    }

    public boolean recordEvent(String name, long timestamp, JSONObject params) {
        // An empty parameter object is treated like null.
        if ((params != null) && (params.length() == 0)) {
            params = null;
        }

        boolean success = false;
        try {
            JSONObject eventJson = EventJsonBuilder.build(name, timestamp, params);
            if (eventJson != null) {
                synchronized (mQueue) {
                    success = mQueue.add(eventJson);
                }
                if (Logger.isVerboseEnabled()) {
                    Logger.verbose("EventRecorder", "logEvent, JSON:\n" + eventJson.toString());
                }
                // The listener is told only when the queue accepted the event.
                if (success) {
                    if (mEventListener != null) {
                        mEventListener.onEventLogged(name, timestamp);
                    }
                }
            } else {
                Logger.warn("EventRecorder", "logEvent, invalid argument");
            }
        } catch(Throwable e){
            Logger.exception(e);
        }
        return success;
    }

    public int getPendingCount() {
        return mEventDatabase.getCount() + mQueue.size();
    }
}
