/*
 * Checks the analytics layer as a running app uses it. Each test starts a plain activity with the
 * SDK's server address set, through a system property, to a local server that records uploads, and
 * sends events through AnalyticsEvent. Sending the app to the background (pause, stop, then 500 ms
 * of main-looper time) ends the session, which is what triggers an upload here; payloadWith then
 * polls the recorded uploads for the payload holding a given event. The app-state singleton is
 * reset before each test, and the server is stopped and the property cleared after it.
 */
package com.milevex.analytics;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.galdetor.analytics.SphereAnalytics;
import com.galdetor.analytics.session.AppStateHandler;
import com.galdetor.analytics.session.EventUploader;
import java.io.File;
import java.time.Duration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.AnalyticsServer;

/**
 * The app starts as it does on a device (the manifest's Application configures analytics) with
 * a plain activity; the SDK's server address points at a local stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
  private AnalyticsServer server;
  private ActivityController<Activity> app;

  @Before
  public void start() throws Exception {
    server = new AnalyticsServer(null);
    System.setProperty("sphere.server", server.getAddress());
    AppStateHandler.getInstance().resetState(); // the singleton outlives earlier tests' apps
    app = Robolectric.buildActivity(Activity.class).setup();
  }

  @After
  public void stop() {
    server.stop();
    System.clearProperty("sphere.server");
  }

  private void toBackground() {
    app.pause().stop();
    // 500 ms of looper time covers the background delay; the session test shows that 499 ms is not
    // enough.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
  }

  /** The first uploaded events payload that holds the named event; waits up to 10 s. */
  private JSONObject payloadWith(String name) throws Exception {
    // 200 rounds of 50 ms, about 10 s. Uploads arrive from another thread, so each round rescans
    // the whole list.
    for (int i = 0; i < 200; i++) {
      for (AnalyticsServer.Upload upload : server.getUploads()) {
        JSONObject payload = new JSONObject(upload.body);
        // The body is parsed as JSON before the path is checked, so every recorded upload must be
        // JSON. Only paths under /events/ count.
        if (upload.path.startsWith("/events/") && event(payload, name) != null) {
          return payload;
        }
      }
      Thread.sleep(50);
    }
    return null;
  }

  private static JSONObject event(JSONObject payload, String name) throws Exception {
    // getJSONArray throws if the payload has no events array. A match returns the first event of
    // that name.
    JSONArray events = payload.getJSONArray("events");
    for (int i = 0; i < events.length(); i++) {
      if (name.equals(events.getJSONObject(i).getString("name"))) {
        return events.getJSONObject(i);
      }
    }
    return null;
  }

  @Test
  public void eventWithParametersIsUploaded() throws Exception {
    AnalyticsEvent.get(app.get(), AnalyticsEvent.Event.DDAY_MENU_CLICK)
        .setParam(AnalyticsEvent.Param.DDAY_ON, "true").send();
    toBackground();
    JSONObject event = event(payloadWith("DdayMenu_Click"), "DdayMenu_Click");
    // Parameters sit under "params", keyed by the parameter's wire name.
    assertEquals("true", event.getJSONObject("params").getString("DdayOn"));
  }

  @Test
  public void eventNameTheRuleRejectsIsNotStored() throws Exception {
    // This name fails the SDK's event-name rule. The valid event is sent in the same session, so
    // its payload is where the rejected one would have been.
    AnalyticsEvent.get(app.get(), "1st-Click").send();
    AnalyticsEvent.get(app.get(), "Setting_Click").send();
    toBackground();
    assertNull(event(payloadWith("Setting_Click"), "1st-Click"));
  }

  @Test
  public void eventsBeyondTheMemoryQueueWaitInSqliteAndGoOutInOrder() throws Exception {
    toBackground(); // the session has ended, so nothing flushes the queue of 100
    // 120 events: 100 fill the in-memory queue, and the other 20 are expected to spill into the
    // SQLite table.
    for (int i = 0; i < 120; i++) {
      AnalyticsEvent.get(app.get(), "Event_" + i).send();
    }
    // read the SDK's store as a second reader, once the SDK has made it
    File store = app.get().getDatabasePath("sphere_events.db");
    long stored = 0;
    // Polls up to 100 times at 50 ms and stops once 20 rows are there. Opening read-only leaves
    // the SDK's store as it is; an SQLiteException means the file or table does not exist yet.
    for (int i = 0; i < 100 && stored < 20; i++) {
      Thread.sleep(50);
      try (SQLiteDatabase db = SQLiteDatabase.openDatabase(store.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
        stored = DatabaseUtils.queryNumEntries(db, "events");
      } catch (SQLiteException notMadeYet) {
      }
    }
    assertEquals(20, stored);
    // the next background starts an upload only when the first session's upload has finished
    EventUploader uploader = getField(SphereAnalytics.getEventHandler(), "mUploader");
    // Waits up to 10 s for the upload started by the first session's end.
    for (int i = 0; i < 200 && uploader.isRunning(); i++) {
      Thread.sleep(50);
    }
    // Restart and resume bring the app to the front and start a new session, so the next
    // background ends it and uploads.
    app.restart().resume();
    toBackground();
    JSONArray events = payloadWith("Event_119").getJSONArray("events");
    // All 120 events come in one payload in send order: the 100 from memory first, then the 20
    // from SQLite.
    for (int i = 0; i < 120; i++) {
      assertEquals("Event_" + i, events.getJSONObject(i).getString("name"));
    }
  }

  @Test
  public void firstActivityStartsSessionAndBackgroundEndsItAfterDelay() throws Exception {
    app.pause().stop();
    // Still in the foreground after 499 ms, and out of it one millisecond later, so the delay is
    // exactly 500 ms.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(499));
    assertTrue(AppStateHandler.getInstance().isInForeground());
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
    assertFalse(AppStateHandler.getInstance().isInForeground());
    JSONObject payload = payloadWith("#session");
    // The session payload also carries the foreground event, and a session object with an id and
    // an end time no earlier than its start.
    assertNotNull(event(payload, "#foreground"));
    JSONObject session = payload.getJSONObject("session");
    assertNotNull(session.getString("id"));
    assertTrue(session.getLong("endTime") >= session.getLong("startTime"));
  }

  @Test
  public void userPropertyReachesPayload() throws Exception {
    AnalyticsEvent.setUserProperty(app.get(), AnalyticsEvent.UserProperty.MARKET, "google");
    AnalyticsEvent.get(app.get(), "Setting_Click").send();
    toBackground();
    // User properties travel under "properties", keyed by the property's wire name.
    assertEquals("google", payloadWith("Setting_Click").getJSONObject("properties").getString("Market"));
  }

  @Test
  public void installReferrerIsStoredAndSent() throws Exception {
    app.get().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
        .putExtra("referrer", "utm_source=test"));
    // Delivers the broadcast to its receiver before the app goes to the background.
    shadowOf(getMainLooper()).idle();
    toBackground();
    // The referrer is sent under attributionIds of the payload that holds the foreground event.
    JSONObject ids = payloadWith("#foreground").getJSONObject("attributionIds");
    assertEquals("utm_source=test", ids.getString("referrer"));
  }
}
