/*
 * Exercises in-app and push message handling from app start. start() copies the campaign file and
 * image from test resources into a new temporary folder served by a local server, replaces the
 * SERVER placeholder with that server's address, points the SDK at it, resets app state, builds
 * the activity, and waits up to 5 s for the campaign cache to fill. Tests then log events and find
 * the message window among the window manager's views with modal(). They act on its views, and
 * after a background transition they read the uploaded events with uploaded().
 */
package com.milevex.analytics;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.galdetor.analytics.session.AppStateHandler;
import com.galdetor.core.adid.AdvertisingIdProvider;
import com.galdetor.message.prefs.MessageCacheStore;
import com.galdetor.message.view.MessageRootLayout;
import com.galdetor.sdk.R;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import stubs.server.AnalyticsServer;

/**
 * In-app messages from the app's start: the local stand-in server serves a campaign for the event
 * Promo_Click (src/test/resources/iam), with its image.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppMessageTest {
  private static final String LINK = "https://shop.example/sale";
  private AnalyticsServer server;
  private ActivityController<Activity> app;

  private void start(Intent intent) throws Exception {
    // A new folder for each start, so files written by an earlier test are never served.
    File folder = Files.createTempDirectory("iam").toFile();
    server = new AnalyticsServer(folder);
    Files.write(new File(folder, "sale.png").toPath(), resource("sale.png"));
    Files.writeString(new File(folder, "campaigns.json").toPath(),
        new String(resource("campaigns.json"), StandardCharsets.UTF_8).replace("SERVER", server.getAddress()));
    System.setProperty("sphere.server", server.getAddress());
    AppStateHandler.getInstance().resetState();
    app = Robolectric.buildActivity(Activity.class, intent).setup();
    // Polls 100 times at 50 ms while the fetch lands in the cache, and returns after about 5 s
    // even if the cache is still null.
    for (int i = 0; i < 100 && MessageCacheStore.getCampaignCache(app.get()) == null; i++) {
      Thread.sleep(50);
    }
  }

  private byte[] resource(String name) throws Exception {
    // Resources sit under /iam on the test classpath. A missing one makes getResourceAsStream
    // return null, and readAllBytes then throws NullPointerException.
    try (InputStream in = getClass().getResourceAsStream("/iam/" + name)) {
      return in.readAllBytes();
    }
  }

  @After
  public void stop() {
    server.stop();
    System.clearProperty("sphere.server");
  }

  private void log(String event) {
    AnalyticsEvent.get(app.get(), event).send();
  }

  /** The message window shown over the activity, waiting up to millis; null if none. */
  private View modal(long millis) throws Exception {
    // Robolectric's window manager shadow lists the views added as windows.
    ShadowWindowManagerImpl windows = Shadow.extract(app.get().getWindowManager());
    for (long waited = 0; waited <= millis; waited += 50) {
      // Each round drains the main looper first, so a message posted to show has been added by the
      // time the views are scanned.
      shadowOf(getMainLooper()).idle();
      for (View view : windows.getViews()) {
        // Only an attached root counts, so a message detached by Close is not returned.
        if (view instanceof MessageRootLayout && view.isAttachedToWindow()) {
          return view;
        }
      }
      Thread.sleep(50);
    }
    return null;
  }

  private static String text(View modal, int id) {
    return ((TextView) modal.findViewById(id)).getText().toString();
  }

  private static View button(View modal, String label) {
    // Buttons are TextViews inside the container and are matched by label; null if none has it.
    LinearLayout buttons = modal.findViewById(R.id.spr_iam_button_container);
    for (int i = 0; i < buttons.getChildCount(); i++) {
      if (label.equals(((TextView) buttons.getChildAt(i)).getText().toString())) {
        return buttons.getChildAt(i);
      }
    }
    return null;
  }

  private void toBackground() {
    app.pause().stop();
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
  }

  /** The events of that name in the uploaded payloads; waits up to 10 s for one. */
  private JSONArray uploaded(String name) throws Exception {
    JSONArray found = new JSONArray();
    // Stops at the first round that finds any match. Each round rescans all uploads received so
    // far, so the count covers every upload seen up to then.
    for (int i = 0; i < 200 && found.length() == 0; i++) {
      Thread.sleep(50);
      for (AnalyticsServer.Upload upload : server.getUploads()) {
        // optJSONArray returns null for uploads without an events array, and those are skipped.
        JSONArray events = new JSONObject(upload.body).optJSONArray("events");
        for (int e = 0; events != null && e < events.length(); e++) {
          if (name.equals(events.getJSONObject(e).getString("name"))) {
            found.put(events.getJSONObject(e));
          }
        }
      }
    }
    return found;
  }

  @Test
  public void eventShowsItsCampaign() throws Exception {
    start(null);
    log("Promo_Click");
    View modal = modal(5000);
    assertNotNull(modal);
    assertEquals("Spring sale", text(modal, R.id.spr_iam_title));
    assertEquals("New filters are here", text(modal, R.id.spr_iam_subtitle));
    // The image drawable is present only once it has been downloaded from the server.
    assertNotNull(((ImageView) modal.findViewById(R.id.spr_iam_image)).getDrawable());
    assertNotNull(button(modal, "Open"));
    Spanned body = (Spanned) ((TextView) modal.findViewById(R.id.spr_iam_subtitle)).getText();
    // The subtitle's first StyleSpan is italic.
    assertEquals(Typeface.ITALIC, body.getSpans(0, body.length(), StyleSpan.class)[0].getStyle());
    // The button container's background is white.
    assertEquals(Color.WHITE, ((ColorDrawable) modal.findViewById(R.id.spr_iam_button_container).getBackground()).getColor());
  }

  @Test
  public void fetchAsksForTheCampaignsOfTheAppKeyAndInstall() throws Exception {
    start(null);
    String installId = AdvertisingIdProvider.getInstance().getInstallId(app.get());
    // The fetch path carries the app key configured for the build and this install's id.
    assertTrue(server.getGets().contains("/message/v1/fetch/YOUR_SPHERE_APP_KEY/" + installId));
  }

  @Test
  public void buttonAndImageOpenTheLinkCloseDismissesAndViewAndClicksAreLogged() throws Exception {
    start(null);
    log("Promo_Click");
    View modal = modal(5000);
    // The image and the Open button each start an activity whose data is the campaign link.
    modal.findViewById(R.id.spr_iam_image).performClick();
    assertEquals(LINK, shadowOf(app.get()).getNextStartedActivity().getDataString());
    button(modal, "Open").performClick();
    assertEquals(LINK, shadowOf(app.get()).getNextStartedActivity().getDataString());
    button(modal, "Close").performClick();
    // Close detaches the message window.
    assertFalse(modal.isAttachedToWindow());

    toBackground();
    JSONObject viewed = uploaded("@iamViewed").getJSONObject(0).getJSONObject("params");
    assertEquals("spring", viewed.getString("campaignId"));
    assertEquals("Promo_Click", viewed.getString("triggerEvent"));
    JSONArray clicks = uploaded("@iamClicked");
    // Two clicks are logged, one for the image and one for Open; Close adds none. The first is the
    // image's.
    assertEquals(2, clicks.length());
    assertEquals(LINK, clicks.getJSONObject(0).getJSONObject("params").getString("linkUrl"));
  }

  @Test
  public void otherEventOrCampaignClosedForTodayShowsNothing() throws Exception {
    start(null);
    log("Other_Click");
    // An event with no campaign shows nothing within 1 s.
    assertNull(modal(1000));
    log("Promo_Click");
    button(modal(5000), "Close").performClick();
    // After Close, the same event shows nothing again, since the campaign is closed for today.
    log("Promo_Click");
    assertNull(modal(1000));
  }

  @Test
  public void appOpenedFromPushMessageLogsItsClickOnce() throws Exception {
    // The push extras on the launch intent make the start count as opening a push, logged once.
    start(new Intent().putExtra("sphere.message.type", "push_notification")
        .putExtra("sphere.campaignId", "push-7"));
    toBackground();
    JSONArray clicks = uploaded("@pushClicked");
    assertEquals(1, clicks.length());
    assertEquals("push-7", clicks.getJSONObject(0).getJSONObject("params").getString("campaignId"));
  }

  @Test
  public void pushOpenedWhileTheAppIsInFrontLogsItsClick() throws Exception {
    start(null);
    // A second activity with push extras opens while the first is in front, and its click is still
    // logged with that campaign id.
    Robolectric.buildActivity(Activity.class, new Intent().putExtra("sphere.message.type", "push_notification")
        .putExtra("sphere.campaignId", "push-8")).setup().pause().stop();
    toBackground();
    JSONArray clicks = uploaded("@pushClicked");
    assertEquals(1, clicks.length());
    assertEquals("push-8", clicks.getJSONObject(0).getJSONObject("params").getString("campaignId"));
  }
}
