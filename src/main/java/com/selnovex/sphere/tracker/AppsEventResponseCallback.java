/*
 * Handles the reply to an apps event. A body parsed as a success result stamps the last apps event
 * time, taken when the reply arrives. A null reply, a null body or a parse exception leaves the
 * stamp as it was, and the exception is only logged. onError just logs.
 */
package com.selnovex.sphere.tracker;

import android.content.Context;

import com.selnovex.sphere.core.LocalStore;
import com.selnovex.sphere.net.ApiResult;
import com.selnovex.sphere.net.HttpResponse;
import com.selnovex.sphere.net.ResponseCallback;
import com.selnovex.sphere.util.Logger;

final class AppsEventResponseCallback implements ResponseCallback {
	final Context context;

	AppsEventResponseCallback(Context context) {
		this.context = context;
	}

	@Override
	public void onResponse(HttpResponse response) {
		long now = System.currentTimeMillis();
		try {
			if (response != null) {
				String json = response.getBody();
				if (json != null) {
					ApiResult result = new ApiResult(json);
					if (result.isSuccess()) {
						// Only a success result advances the day stamp. Errors or non-success
						// bodies leave it, so the apps event is retried.
						LocalStore.setLastAppsEventTime(context, now);
					}
				}
			}
		} catch (Exception e) {
			// Swallowed, so a bad body never escapes the callback.
			Logger.logException(e);
		}
	}

	@Override
	public void onError(String message) {
		Logger.error(SphereTracker.LOG_TAG, "onError, " + message);
	}
}
