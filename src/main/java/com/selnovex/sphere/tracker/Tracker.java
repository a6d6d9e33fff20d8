/*
 * Base class that posts a string body with HttpClient.post and enqueues the callback, logging any
 * exception thrown.
 */
package com.selnovex.sphere.tracker;

import com.selnovex.sphere.net.HttpClient;
import com.selnovex.sphere.net.ResponseCallback;
import com.selnovex.sphere.util.Logger;

public class Tracker {
	private final static String TAG = "Tracker";

	protected void postRequest(String url, String params, ResponseCallback callback) {
		try {
			HttpClient.post(url, params).enqueue(callback);
		}
		catch (Exception e) {
			Logger.logException(e);
		}
	}
}
