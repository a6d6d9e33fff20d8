/*
 * Builds the start Intent, drives the activity through create, start and resume, then pumps the
 * main looper for about two seconds of real time. After that it prints the visible view tree with
 * print and draws the decor view into a PNG. NATIVE graphics mode makes Canvas drawing produce
 * real pixels, so the screenshot is not blank.
 */
package com.milevex.macaron;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric (the README's start command): the manifest's launcher, or the
 * activity given with -Dactivity=, with -Ddata= (a file path) as the Intent's data. Prints the visible
 * views and writes target/screen.png. Its name does not end in Test, so `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
  @Test
  public void start() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    String name = System.getProperty("activity", "");
    String data = System.getProperty("data", "");
    // getLaunchIntentForPackage gives null when the manifest has no launcher activity; the null
    // check right after turns that into a readable error.
    Intent intent = name.isEmpty()
        ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
        : new Intent().setClassName(context, name);
    if (intent == null) {
      throw new IllegalStateException("no launcher activity in the manifest: give -Dactivity=");
    }
    if (!data.isEmpty()) {
      // The path is made absolute so a relative -Ddata= value still yields a full file: Uri.
      intent.setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(new File(data).getAbsoluteFile()));
    }
    // asSubclass throws ClassCastException when the named class is not an Activity.
    Class<? extends Activity> type =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
    // 40 rounds of a 50 ms real sleep followed by idle let work on other threads post back to the
    // main looper, and idle then runs whatever is queued.
    for (int i = 0; i < 40; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    Activity activity = controller.get();
    System.out.println("== " + type.getName() + (activity.isFinishing() ? " (finishing)" : ""));
    View root = activity.getWindow().getDecorView();
    print(root, "");
    // Bitmap.createBitmap rejects a zero width or height, so an activity that never laid out
    // writes no screenshot.
    if (root.getWidth() > 0 && root.getHeight() > 0) {
      Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(shot));
      // The path is relative to the working directory, so the target folder must already exist
      // there.
      File png = new File("target/screen.png");
      try (FileOutputStream out = new FileOutputStream(png)) {
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("== window written to " + png.getAbsolutePath());
    }
  }

  private static void print(View view, String indent) {
    // Both INVISIBLE and GONE views are skipped together with their whole subtree.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
    if (view.getId() != View.NO_ID) {
      try {
        // Ids made at run time have no resource entry, and the lookup throws a RuntimeException;
        // the number is printed instead.
        line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
      } catch (RuntimeException unnamed) {
        line.append(" #").append(view.getId());
      }
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      line.append(" \"").append(((TextView) view).getText()).append('"');
    }
    if (view instanceof Checkable && ((Checkable) view).isChecked()) {
      line.append(" checked");
    }
    if (view.isSelected()) {
      line.append(" selected");
    }
    if (!view.isEnabled()) {
      line.append(" disabled");
    }
    System.out.println(line);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        // Each level of depth adds two spaces.
        print(group.getChildAt(i), indent + "  ");
      }
    }
  }
}
