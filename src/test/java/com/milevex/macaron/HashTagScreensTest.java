/*
 * Each test seeds CameraPreferences through store, then starts the list or input screen with
 * Robolectric controllers and clicks their views. It checks both the rows on screen, through
 * shown, and the list read back from preferences. Robolectric does not launch started activities,
 * so the test takes the next started Intent from the shadow and builds the input screen itself. It
 * pauses and stops the list first, then restarts it afterwards, mimicking a return. idle replaces
 * plain looper idling so that self-reposting list animations finish within a bounded simulated
 * second.
 */
package com.milevex.macaron;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.milevex.macaron.submenu.HashTagManager.HashTag;
import com.milevex.macaron.submenu.HashTagManager.HashTagPosition;
import com.milevex.macaron.submenu.HashTagManager.HashtagStyle;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** The hashtag list and input screens, started as the mask menu starts them, on stored tags. */
@RunWith(RobolectricTestRunner.class)
public class HashTagScreensTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void listShowsStoredTagsInOrder() {
    // store gives ids 10000, 10001 and 10002 in this order, so the list must keep the stored
    // order, not sort by text.
    store("#b", "#a", "#c");
    assertEquals(asList("#b", "#a", "#c"), shown(startList().get()));
  }

  @Test
  public void addStoresNewTagOnTopMarkedNewAndTheListShowsIt() {
    store("#old");
    ActivityController<HashTagListActivity> list = startList();
    list.get().findViewById(R.id.btn_ok).performClick();
    // The click only records the Intent; the input screen is built from it below.
    Intent intent = shadowOf(list.get()).getNextStartedActivity();
    // Stopping here and restarting at the end puts the list through the lifecycle of a real return
    // from the input screen, after which it must show the new tag.
    list.pause().stop();
    Activity input = startInput(intent);
    assertEquals(context.getString(R.string.hashtag_input_title_new), text(input, R.id.hashtag_input_title));
    ((EditText) input.findViewById(R.id.hashtagInputText)).setText("#new");
    // cell picks the child whose tag is this very enum constant.
    cell(input, R.id.hashtagBoxStyle, HashtagStyle.Style_5).performClick();
    cell(input, R.id.hashtagPosition, HashTagPosition.OutsideBottom).performClick();
    input.findViewById(R.id.btn_ok).performClick();

    assertTrue(input.isFinishing());
    HashTag added = CameraPreferences.readHashTagList(context).get(0);
    // With one stored tag of id 10000, the new tag gets 10001 and is stored at index 0.
    assertEquals(10001, added.mId);
    assertEquals("#new", added.mText);
    assertSame(HashtagStyle.Style_5, added.mStyle);
    assertSame(HashTagPosition.OutsideBottom, added.mPosition);
    // The id of the added tag is also recorded as new.
    assertEquals(asList(10001), CameraPreferences.readNewHashtags(context));
    list.restart().resume();
    idle();
    assertEquals(asList("#new", "#old"), shown(list.get()));
  }

  @Test
  public void okWithoutTextShowsTheDialogAndStoresNothing() {
    store("#a");
    // The revision serves as a change marker: if it is equal afterwards, nothing was written.
    long revision = CameraPreferences.readHashTagRevision(context);
    Activity input = startInput(new Intent(context, HashTagInputActivity.class));
    input.findViewById(R.id.btn_ok).performClick();

    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(context.getString(R.string.dialog_message_empty_title), shadowOf(dialog).getMessage().toString());
    // The dialog's positive button sends focus back to the text field and leaves the screen open.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertTrue(input.findViewById(R.id.hashtagInputText).hasFocus());
    assertFalse(input.isFinishing());
    assertEquals(revision, CameraPreferences.readHashTagRevision(context));
  }

  @Test
  public void editOpensTheTagWithTheEditTitleAndUpdatesItInPlace() {
    store("#a", "#b", "#c");
    HashTagListActivity list = startList().get();
    // Row 1 is "#b", whose id is 10001.
    row(list, 1).findViewById(R.id.click_edit).performClick();
    Activity input = startInput(shadowOf(list).getNextStartedActivity());
    assertEquals(context.getString(R.string.hashtag_input_title_edit), text(input, R.id.hashtag_input_title));
    EditText edit = input.findViewById(R.id.hashtagInputText);
    assertEquals("#b", edit.getText().toString());
    // The edit screen preselects the stored style, Style_2.
    assertTrue(cell(input, R.id.hashtagBoxStyle, HashtagStyle.Style_2).isSelected());
    edit.setText("#bee");
    cell(input, R.id.hashtagBoxStyle, HashtagStyle.Style_6).performClick();
    input.findViewById(R.id.btn_ok).performClick();

    ArrayList<HashTag> stored = CameraPreferences.readHashTagList(context);
    assertEquals(asList("#a", "#bee", "#c"), texts(stored));
    assertEquals(10001, stored.get(1).mId);
    assertSame(HashtagStyle.Style_6, stored.get(1).mStyle);
    // The position was not touched, so it keeps the stored OutsideLeft, and the id stays 10001.
    assertSame(HashTagPosition.OutsideLeft, stored.get(1).mPosition);
    // Editing a tag does not mark it new.
    assertTrue(CameraPreferences.readNewHashtags(context).isEmpty());
  }

  @Test
  public void removeAsksAndYesRemovesTheRow() {
    store("#a", "#b", "#c");
    HashTagListActivity list = startList().get();
    row(list, 0).findViewById(R.id.click_remove).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(context.getString(R.string.dialog_message_delete_confirm), shadowOf(dialog).getMessage().toString());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(asList("#b", "#c"), shown(list));

    // Leaving the screen is what writes the removal shown at the step before.
    list.onBackPressed();
    assertEquals(asList("#b", "#c"), texts(CameraPreferences.readHashTagList(context)));
  }

  @Test
  public void aRemovalIsKeptWhenATagIsThenEdited() {
    store("#a", "#b", "#c");
    ActivityController<HashTagListActivity> list = startList();
    row(list.get(), 0).findViewById(R.id.click_remove).performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    // After the removal, row 0 is "#b".
    row(list.get(), 0).findViewById(R.id.click_edit).performClick();
    Intent intent = shadowOf(list.get()).getNextStartedActivity();
    list.pause().stop();
    Activity input = startInput(intent);
    ((EditText) input.findViewById(R.id.hashtagInputText)).setText("#bee");
    input.findViewById(R.id.btn_ok).performClick();

    list.restart().resume();
    idle();
    // "#a" stays gone after the edit is saved and the list is shown again.
    assertEquals(asList("#bee", "#c"), shown(list.get()));
  }

  @Test
  public void dragMovesTheRowAndLeavingStoresTheOrderOnlyWhenChanged() {
    store("#a", "#b", "#c");
    long revision = CameraPreferences.readHashTagRevision(context);
    HashTagListActivity unchanged = startList().get();
    // Leaving without a change keeps the stored revision.
    unchanged.onBackPressed();
    assertTrue(unchanged.isFinishing());
    assertEquals(revision, CameraPreferences.readHashTagRevision(context));

    HashTagListActivity list = startList().get();
    View handle = row(list, 0).findViewById(R.id.drag_handle);
    int[] at = new int[2];
    handle.getLocationInWindow(at);
    // The handle's centre in window coordinates, which is what dispatching to the decor view
    // expects.
    int x = at[0] + handle.getWidth() / 2;
    int y = at[1] + handle.getHeight() / 2;
    int rowHeight = row(list, 0).getHeight();
    touch(list, MotionEvent.ACTION_DOWN, x, y);
    // Moves in quarter-row steps, from 0 up to two rows down, with idle after each move so the
    // drag can follow.
    for (int dy = 0; dy <= rowHeight * 2; dy += rowHeight / 4) {
      touch(list, MotionEvent.ACTION_MOVE, x, y + dy);
    }
    touch(list, MotionEvent.ACTION_UP, x, y + rowHeight * 2);
    idle();
    // Dropping "#a" two rows lower puts it last.
    assertEquals(asList("#b", "#c", "#a"), shown(list));

    // The back button stores the new order, just as the back press does.
    list.findViewById(R.id.btn_back).performClick();
    assertTrue(list.isFinishing());
    assertEquals(asList("#b", "#c", "#a"), texts(CameraPreferences.readHashTagList(context)));
  }

  private void store(String... texts) {
    ArrayList<HashTag> tags = new ArrayList<>();
    for (String text : texts) {
      // Ids run 10000 plus the index, and every tag has Style_2 and OutsideLeft, which the edit
      // test relies on.
      tags.add(new HashTag(10000 + tags.size(), text, HashtagStyle.Style_2, HashTagPosition.OutsideLeft));
    }
    CameraPreferences.writeHashTagList(context, tags);
  }

  private ActivityController<HashTagListActivity> startList() {
    // setup runs create, start and resume before the queued tasks are run.
    ActivityController<HashTagListActivity> list = Robolectric.buildActivity(HashTagListActivity.class).setup();
    idle();
    return list;
  }

  private Activity startInput(Intent intent) {
    // Checks that the Intent targets the input screen before building that screen from it.
    assertEquals(HashTagInputActivity.class.getName(), intent.getComponent().getClassName());
    Activity input = Robolectric.buildActivity(HashTagInputActivity.class, intent).setup().get();
    idle();
    return input;
  }

  /** Runs queued tasks a millisecond apart, so that DSLV's animations, which repost themselves, end. */
  private static void idle() {
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    // Only tasks due within 1000 ms of simulated time are run, so an animation that keeps
    // reposting itself cannot loop forever.
    long end = SystemClock.uptimeMillis() + 1000;
    // A zero next-task time means the queue is empty.
    while (!looper.getNextScheduledTaskTime().isZero() && looper.getNextScheduledTaskTime().toMillis() < end) {
      // Advancing the clock 1 ms before each task lets delayed tasks become due in time order.
      ShadowSystemClock.advanceBy(Duration.ofMillis(1));
      looper.runOneTask();
    }
  }

  private static void touch(Activity activity, int action, int x, int y) {
    long now = SystemClock.uptimeMillis();
    // Each event gets the current time as both its down time and its event time, with no meta
    // state.
    activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    idle();
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static View row(Activity list, int position) {
    // getChildAt counts only displayed rows, so the position matches the adapter position only
    // while the list is not scrolled.
    return ((ListView) list.findViewById(android.R.id.list)).getChildAt(position);
  }

  private static List<String> shown(Activity list) {
    ListView view = list.findViewById(android.R.id.list);
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < view.getChildCount(); i++) {
      texts.add(text(view.getChildAt(i), R.id.hashtag_item_text));
    }
    return texts;
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  private static List<String> texts(List<HashTag> tags) {
    List<String> texts = new ArrayList<>();
    for (HashTag tag : tags) {
      texts.add(tag.mText);
    }
    return texts;
  }

  private static View cell(Activity input, int containerId, Object value) {
    ViewGroup container = input.findViewById(containerId);
    for (int i = 0; i < container.getChildCount(); i++) {
      // Compares by identity, which fits enum constants used as tags.
      if (container.getChildAt(i).getTag() == value) {
        return container.getChildAt(i);
      }
    }
    throw new AssertionError("no cell for " + value);
  }
}
