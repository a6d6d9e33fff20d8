/*
 * Builds one tracking event's JSON payload and posts it if the network is up, then posts any
 * events that were queued while offline. When there is no network, the event is instead added to
 * the stored pending queue through SphereTracker.addPendingTrackingEvent. It runs on TaskExecutor,
 * started by SphereTracker.sendTrackingEvent.
 */
package com.selnovex.sphere.tracker;

import android.content.Context;

import com.selnovex.sphere.ads.model.TrackingEvent;
import com.selnovex.sphere.core.AppInfo;
import com.selnovex.sphere.core.LocalStore;
import com.selnovex.sphere.util.Logger;
import com.selnovex.sphere.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SendTrackingEventTask implements Runnable {
	final Context context;
	final String eventName;
	final String eventValue;
	final int eventType;

	SendTrackingEventTask(Context context, String eventName, String eventValue, int eventType) {
		this.context = context;
		this.eventName = eventName;
		this.eventValue = eventValue;
		this.eventType = eventType;
	}

	@Override
	public void run() {
		String url = AppInfo.getTrackingEventUrl(context);
		JSONObject payload = new TrackingEvent(eventName, eventValue, eventType).toJson(context);
		// The new event is sent before the backlog, so it goes out ahead of older queued events.
		if (NetworkUtil.isNetworkAvailable(context)) {
			SphereTracker.sendEvent(url, payload, null);

			JSONArray pending = LocalStore.getJSONArray(context, "key_pending_tracking_event");
			if (pending != null && pending.length() > 0) {
				Logger.info(SphereTracker.LOG_TAG, "send pending events:" + pending.length());
				for (int i = 0; i < pending.length(); i++) {
					try {
						SphereTracker.sendEvent(url, pending.getJSONObject(i), null);
					}
					catch (JSONException e) {
						Logger.logException(e);
					}
				}
				// The stored queue is emptied once every entry has been handed to sendEvent. An
				// entry that fails to read as a JSONObject is logged and goes away with the rest.
				LocalStore.putJSONArray(context, "key_pending_tracking_event", null);
			}
		} else {
			SphereTracker.addPendingTrackingEvent(context, payload);
		}
	}
}
