/*
 * Static entry points that post tracking data over HTTP through one lazily created instance's
 * postRequest. checkAndSendAppsEvent is throttled to five seconds between accepted calls. It sends
 * an apps event when the day has changed, then scans the stored install-check list. Records whose
 * package is now installed produce an install tracking event, expired records are dropped and the
 * rest stay in the list. addInstallTracking adds a record for a package that is not yet installed.
 * Single tracking events run on TaskExecutor and, when offline, go into a stored pending queue
 * kept to ten entries.
 */
package com.selnovex.sphere.tracker;

import android.content.Context;

import com.selnovex.sphere.ads.model.EventPayloadBuilder;
import com.selnovex.sphere.ads.model.InstallRecord;
import com.selnovex.sphere.core.AppInfo;
import com.selnovex.sphere.core.LocalStore;
import com.selnovex.sphere.core.TaskExecutor;
import com.selnovex.sphere.net.ResponseCallback;
import com.selnovex.sphere.util.Logger;
import com.selnovex.sphere.util.NetworkUtil;
import com.selnovex.sphere.util.PackageUtil;
import com.selnovex.sphere.util.TimeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SphereTracker extends Tracker {
	
	private static SphereTracker instance;
	static final String LOG_TAG = "SphereTracker";
	/**
	 * Wall-clock time of the last accepted checkAndSendAppsEvent call. It is shared by all callers
	 * and guarded by the class lock, since that method is static synchronized.
	 */
	private static long lastAppsEventTime;

	public static final int TYPE_ACTIVATE = 1;
	public static final int TYPE_ACTION = 2;
	public static final int TYPE_INSTALL = 3;

	private SphereTracker() {
	}

	protected static synchronized SphereTracker getInstance() {
		if (instance == null)
			instance = new SphereTracker();
		return instance;
	}

	public static synchronized void checkAndSendAppsEvent(Context context) {
		if (context == null) {
			Logger.error(LOG_TAG, "context is null");
			return;
		}

		// This check comes before the throttle, so offline calls don't update lastAppsEventTime. A
		// call made right after the network returns is therefore not blocked.
		if (!NetworkUtil.isNetworkAvailable(context))
			return;

		long now = System.currentTimeMillis();
		// For example, if the last accepted call was at 10000 ms and now is 14000 ms, the call
		// returns. The time is stored before any work is done, so even a call whose send fails
		// blocks others for five seconds.
		if (now - lastAppsEventTime < 5 * 1000) {
			return;
		}
		lastAppsEventTime = now;

		Logger.info(LOG_TAG, "checkAndSendAppsEvent");

		if (needUpdateAppsEvent(context, now)) {
			sendAppsEvent(context);
		}

		// Runs on every accepted call, whether or not an apps event was sent.
		checkInstallTracking(context);
	}

	public static void sendTrackingEvent(final Context context, final String eventName, final String eventValue,
			final int eventType) {
		Logger.info(LOG_TAG, "sendTrackingEvent");

		// Returns at once; the network check, the send or the queueing all happen inside
		// SendTrackingEventTask.
		TaskExecutor.execute(new SendTrackingEventTask(context, eventName, eventValue, eventType));
	}

	protected static void sendEvent(String url, JSONObject payload, ResponseCallback callback) {
		getInstance().postRequest(url, payload.toString(), callback);
	}

	/**
	 * Any exception counts as "no update needed". If the clock moves back, currentDay < lastDay and
	 * this stays false until the stored day is passed.
	 */
	private static boolean needUpdateAppsEvent(Context context, long now) {
		try {
			long lastUpdateTime = LocalStore.getLastAppsEventTime(context);
			if (Logger.isDebug()) {
				Logger.debug(LOG_TAG, "AppsEvent, last updated: " + TimeUtil.formatTime(lastUpdateTime));
				Logger.debug(LOG_TAG, "AppsEvent, current: " + TimeUtil.formatTime(now));
			}

			long lastDay = TimeUtil.toDays(lastUpdateTime);
			long currentDay = TimeUtil.toDays(now);
			if (Logger.isDebug()) {
				Logger.debug(LOG_TAG, "AppsEvent, last updated day: " + lastDay);
				Logger.debug(LOG_TAG, "AppsEvent, current day: " + currentDay);
			}

			// Compares whole day values from TimeUtil.toDays rather than elapsed milliseconds. Two
			// times only minutes apart but on different days therefore give true.
			boolean result = currentDay > lastDay;
			Logger.debug(LOG_TAG, "needUpdateAppsEvent, result: " + result);

			if (result) {
				return true;
			}
		}
		catch (Exception e) {
			Logger.logException(e);
		}

		return false;
	}

	/**
	 * Pre-check so the stored list is only rebuilt when at least one record is expired or its
	 * package is installed. Entries that throw or give a null record are skipped here.
	 */
	private static boolean hasDueInstallTracking(Context context, JSONArray array, long now) {
		if (array == null)
			return false;

		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject json = array.getJSONObject(i);
				InstallRecord record = InstallRecord.fromJson(json);
				if (record != null) {
					if (record.isExpired(now)) {
						return true;
					}

					if (PackageUtil.isInstalled(context, record.packageName)) {
						return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	private static void sendAppsEvent(final Context context) {
		Logger.info(LOG_TAG, "send Apps Event");

		String url = AppInfo.getAppsEventUrl(context);
		JSONObject payload = new EventPayloadBuilder().build(context);
		sendEvent(url, payload, new AppsEventResponseCallback(context));
	}

	public static void addInstallTracking(Context context, String pkg, String clickId, int type) {
		if (context == null || pkg == null || clickId == null) {
			Logger.error(LOG_TAG, "addInstallTracking, parameter is wrong");
			return;
		}

		try {
			// A package that is already installed when the record would be added is never tracked.
			if (PackageUtil.isInstalled(context, pkg)) {
				Logger.debug(LOG_TAG, "addInstallTracking, already installed: " + pkg);
				return;
			}

			// The new record goes first, followed by stored records for other packages. A repeated
			// pkg therefore replaces its old record and clickId instead of adding a duplicate.
			// Stored entries that parse to null are dropped.
			JSONArray array = new JSONArray();
			InstallRecord record = new InstallRecord(pkg, clickId, System.currentTimeMillis(), type);
			array.put(record.toJson());
			Logger.debug(LOG_TAG, "install tracking, " + record);

			JSONArray list = LocalStore.getJSONArray(context, "key_check_install");
			if (list != null) {
				for (int i = 0; i < list.length(); i++) {
					JSONObject json = list.getJSONObject(i);
					InstallRecord stored = InstallRecord.fromJson(json);
					if (stored != null && !pkg.equals(stored.packageName)) {
						array.put(json);
					}
				}
			}

			// If reading the stored list throws, the catch below skips this write and the stored
			// list stays as it was.
			LocalStore.putJSONArray(context, "key_check_install", array);
			Logger.debug(LOG_TAG, "addInstallTracking, check install apps count: " + array.length());
		}
		catch (Exception e) {
			Logger.logException(e);
		}
	}

	private static void sendInstallTracking(Context context, JSONArray array, long now) {
		if (array == null || array.length() == 0)
			return;

		// Rebuilds the list from records still waiting. Expired and installed records are left
		// out, so each install is reported once. Entries that throw or give a null record are
		// dropped as well.
		JSONArray list = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject json = array.getJSONObject(i);
				InstallRecord record = InstallRecord.fromJson(json);
				if (record != null) {
					// Skip if expired
					if (record.isExpired(now)) {
						Logger.debug(LOG_TAG, "time limit, skip install tracking: " + record.packageName);
						continue;
					}

					// Send tracking if installed
					if (PackageUtil.isInstalled(context, record.packageName)) {
						// The package name becomes the event name and the clickId the event value.
						sendTrackingEvent(context, record.packageName, record.clickId, TYPE_INSTALL);
					}
					else {
						// Keep in checking list
						list.put(json);
					}
				}
			}
			catch (JSONException e) {
				Logger.logException(e);
			}
		}
		LocalStore.putJSONArray(context, "key_check_install", list);
		Logger.debug(LOG_TAG, "sendInstallTracking check install apps count: " + list.length());
	}

	private static final int MAX_PENDING_SIZE = 10;

	static void addPendingTrackingEvent(Context context, JSONObject event) {
		Logger.info(LOG_TAG, "addPendingTrackingEvent");

		JSONArray pending = LocalStore.getJSONArray(context, "key_pending_tracking_event");
		if (pending == null)
			pending = new JSONArray();
		pending.put(event);
		// Keeps the newest ten entries: with 11 entries the copy starts at index 1, dropping the
		// oldest.
		if (pending.length() > MAX_PENDING_SIZE) {
			JSONArray list = new JSONArray();
			for (int i = pending.length() - MAX_PENDING_SIZE; i < pending.length(); i++) {
				try {
					list.put(pending.getJSONObject(i));
				}
				catch (JSONException ex) {
					Logger.logException(ex);
				}
			}
			pending = list;
		}
		LocalStore.putJSONArray(context, "key_pending_tracking_event", pending);

		if (Logger.isDebug() && pending != null) {
			Logger.debug(LOG_TAG, "pending list(" + pending.length() + ")=" + pending.toString());
		}
	}

	private static void checkInstallTracking(Context context) {
		try {
			long now = System.currentTimeMillis();
			JSONArray array = LocalStore.getJSONArray(context, "key_check_install");
			// The same now is passed to both calls, so the pre-check and the rebuild judge expiry
			// against one instant.
			if (hasDueInstallTracking(context, array, now)) {
				sendInstallTracking(context, array, now);
			}
		}
		catch (Exception e) {
			Logger.logException(e);
		}
	}
}
