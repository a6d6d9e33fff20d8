/*
 * Runs the time-stamp menu end to end inside the camera activity, started from the app's launch
 * intent, with native graphics so overlay bitmaps can be compared pixel by pixel. start() tears
 * down any earlier activity and builds a new one; tests use it to check what survives a restart
 * through stored settings and the stored stamp list. Menu actions are clicks followed by draining
 * the main looper, so posted work has run before each assertion. Expected overlays come from a
 * fresh TimeStampRenderer laid out like the live one and are compared with sameAs.
 */
package com.android.jcam.submenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.android.camera.CameraActivity;
import com.android.jcam.AppSettings;
import com.android.jcam.ui.TimeStampRenderer;
import com.milevex.macaron.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The time menu's jobs, each from the app's start (the camera screen): formats, D-days, the overlay, ticks, the coach. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeStampTest {
    private ActivityController<CameraActivity> app;
    private Activity activity;
    private TimeStampRenderer renderer;

    /** Starts the app's launcher, the camera screen (the one started before goes away). */
    private void start() {
        // The earlier activity goes through pause, stop and destroy before the new one is built,
        // as when the app is left and reopened. Only stored state carries over to the new screen.
        if (app != null) {
            app.pause().stop().destroy();
        }
        Context context = RuntimeEnvironment.getApplication();
        app = Robolectric.buildActivity(CameraActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        activity = app.get();
        renderer = (TimeStampRenderer) activity.findViewById(R.id.time_stamp_renderer);
        // Lets work the activity posted during setup run before the test looks at views.
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper so far. Without it, UI updates posted by a
        // click would not have happened yet when asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GridView openMenu() {
        activity.findViewById(R.id.btn_time_selection).performClick();
        idle();
        return (GridView) activity.findViewById(R.id.time_selection_list);
    }

    private void pick(GridView grid, int position) {
        // With no view passed, the position doubles as the item id.
        grid.performItemClick(null, position, position);
        idle();
    }

    private static Bitmap draw(View view) {
        // The bitmap takes the view's laid-out size, so the view must already be laid out;
        // createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** What the overlay shows with the given stamp drawn now, over the preview above the bottom bar. */
    private Bitmap overlayOf(TimeStampManager.TimeStamp timeStamp) {
        // Laid out to the live renderer's size, with a draw rect from the top down to the bottom
        // bar's top, so it draws where the live overlay does. A null stamp gives the look with
        // nothing selected.
        TimeStampRenderer expected = new TimeStampRenderer(activity, null);
        expected.layout(0, 0, renderer.getWidth(), renderer.getHeight());
        expected.setTimeStamp(timeStamp);
        expected.setVisible(true);
        expected.updateDrawRect(new Rect(0, 0, renderer.getWidth(), activity.findViewById(R.id.bottom_bar).getTop()));
        return draw(expected);
    }

    private static void confirm(AlertDialog dialog) {
        // Idles after the click so the dialog's result has been applied before the caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void firstOpenListsNoneFormatsAndDefaultDdaysShowsCoachOnceAndLogs() {
        start();
        GridView grid = openMenu();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time_selection_view).getVisibility());
        // One "none" cell, then the default formats, then two default D-days. Item 7 is the first
        // D-day, so the default count here is 6.
        assertEquals(1 + TimeStampManager.getDefaultCount() + 2, grid.getAdapter().getCount());
        assertEquals("My birthday", ((TimeStampManager.TimeStamp) grid.getAdapter().getItem(7)).getTitle());
        assertEquals("Happy new year!", ((TimeStampManager.TimeStamp) grid.getAdapter().getItem(8)).getTitle());
        // Opening the menu logs the D-day menu click event, which shows up under the analytics log
        // tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("DdayMenu_Click")));
        View coach = activity.findViewById(R.id.coach_timestamp_container);
        assertEquals(View.VISIBLE, coach.getVisibility());

        // The first back press closes only the coach and leaves the menu open. The second closes
        // the menu without finishing the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, coach.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time_selection_view).getVisibility());
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.time_selection_view).getVisibility());
        assertFalse(activity.isFinishing());
        openMenu();
        // The coach shows only once, so reopening the menu leaves it gone.
        assertEquals(View.GONE, coach.getVisibility());
    }

    @Test
    public void pickedFormatIsShownStoredAndRestored() {
        start();
        // Grid position 3 is list index 2, because position 0 is "none" and the grid runs one
        // ahead of the list.
        pick(openMenu(), 3);
        Bitmap expected = overlayOf(TimeStampManager.loadTimeStampList(activity).get(2));
        // Makes sure the chosen stamp really draws something, so the sameAs checks cannot pass on
        // two empty overlays.
        assertFalse(expected.sameAs(overlayOf(null)));
        assertTrue(draw(renderer).sameAs(expected));
        // The stored selection is the grid position, 3, not the list index.
        assertEquals(3, AppSettings.readTimeStampSelected(activity));

        start();
        assertTrue(draw(renderer).sameAs(expected));
        // Position 0 clears the overlay and stores 0.
        pick(openMenu(), 0);
        assertTrue(draw(renderer).sameAs(overlayOf(null)));
        assertEquals(0, AppSettings.readTimeStampSelected(activity));
    }

    @Test
    public void ddayIsAddedShownEditedAndRemoved() {
        start();
        GridView grid = openMenu();
        activity.findViewById(R.id.btn_add_time).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.time_add_title)).setText("Trip");
        Calendar target = Calendar.getInstance();
        // The target is three days ahead of the current date.
        target.add(Calendar.DAY_OF_MONTH, 3);
        ((DatePicker) dialog.findViewById(R.id.time_add_date)).updateDate(target.get(Calendar.YEAR),
                target.get(Calendar.MONTH), target.get(Calendar.DAY_OF_MONTH));
        ((CheckBox) dialog.findViewById(R.id.time_add_start_from_today)).setChecked(true);
        confirm(dialog);

        start(); // the D-day was stored, and the defaults are not added again
        ArrayList<TimeStampManager.TimeStamp> list = TimeStampManager.loadTimeStampList(activity);
        // The list holds the 6 formats and 2 default D-days plus the new one, 9 in all, so the new
        // D-day sits at index 8.
        assertEquals(9, list.size());
        TimeStampManager.TimeStamp dday = list.get(8);
        assertEquals("Trip", dday.getTitle());
        assertTrue(dday.isStartFromToday() && dday.isShowTargetDate());
        // Only the calendar day is compared, since the stored time of day may differ.
        assertEquals(target.get(Calendar.DAY_OF_YEAR), dayOfYear(dday.getDate()));
        // The new D-day is selected at once, at grid position 9 (list index 8 plus one).
        assertEquals(9, AppSettings.readTimeStampSelected(activity));
        assertTrue(draw(renderer).sameAs(overlayOf(dday)));

        grid = openMenu();
        // The grid has 10 cells: "none" plus the 9 stamps.
        assertEquals(10, grid.getAdapter().getCount());
        // In edit mode, picking a cell opens the dialog filled with that stamp's values instead of
        // selecting it.
        activity.findViewById(R.id.btn_edit_time).performClick();
        pick(grid, 9);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText title = (EditText) dialog.findViewById(R.id.time_add_title);
        assertEquals("Trip", title.getText().toString());
        title.setText("Trip home");
        confirm(dialog);
        assertEquals("Trip home", TimeStampManager.loadTimeStampList(activity).get(8).getTitle());

        // In remove mode, picking a cell asks for confirmation. Removing the selected stamp resets
        // the selection to 0 and clears the overlay.
        activity.findViewById(R.id.btn_remove_time).performClick();
        pick(grid, 9);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(8, TimeStampManager.loadTimeStampList(activity).size());
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(0, AppSettings.readTimeStampSelected(activity));
        assertTrue(draw(renderer).sameAs(overlayOf(null)));
    }

    @Test
    public void removingAStampAboveTheSelectedOneKeepsTheSelection() {
        start();
        GridView grid = openMenu();
        // Selects grid position 8, the new-year D-day, then removes position 7 just above it.
        pick(grid, 8);
        activity.findViewById(R.id.btn_remove_time).performClick();
        pick(grid, 7);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        // The selection moves from 8 to 7, so it still points at the same stamp after the list
        // shrinks.
        assertEquals(7, AppSettings.readTimeStampSelected(activity));

        start();
        TimeStampManager.TimeStamp newYear = TimeStampManager.loadTimeStampList(activity).get(6);
        assertEquals("Happy new year!", newYear.getTitle());
        assertTrue(draw(renderer).sameAs(overlayOf(newYear)));
    }

    @Test
    public void aRecycledCellTakesTheLookOfItsNewStamp() {
        start();
        GridView grid = openMenu();
        // Edit mode changes each cell's look, so the cells below are drawn in that mode.
        activity.findViewById(R.id.btn_edit_time).performClick();
        ListAdapter cells = grid.getAdapter();
        // One view is passed back through getView for each position, so getView must reset alpha
        // and the delete button every time. In edit mode "none" is dimmed to 0.4, a D-day is fully
        // opaque with its delete button shown, and a format hides delete.
        View cell = cells.getView(0, null, grid);
        assertEquals(0.4f, cell.getAlpha(), 0);
        cell = cells.getView(8, cell, grid);
        assertEquals(1f, cell.getAlpha(), 0);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.time_selection_cell_delete).getVisibility());
        cell = cells.getView(1, cell, grid);
        assertEquals(View.GONE, cell.findViewById(R.id.time_selection_cell_delete).getVisibility());
    }

    @Test
    public void ddayCountsCalendarDaysAcrossAClockChange() {
        start();
        TimeZone zone = TimeZone.getDefault();
        // A zone with a spring clock change. The old default is restored in finally so later tests
        // keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        try {
            TimeStampManager.TimeStamp acrossTheChange = new TimeStampManager.TimeStamp("Trip", day(Calendar.MARCH, 20), false, false);
            TimeStampManager.TimeStamp inWinter = new TimeStampManager.TimeStamp("Trip", day(Calendar.JANUARY, 1), false, false);
            // The first stamp and date span the spring clock change, and the second pair is the
            // same ten days in winter. The bitmaps match only if the D-day is counted in calendar
            // days; elapsed milliseconds divided by 24 hours would give about 9.96 days across the
            // change.
            assertTrue(acrossTheChange.getTimeStampBitmap(activity, day(Calendar.MARCH, 30))
                    .sameAs(inWinter.getTimeStampBitmap(activity, day(Calendar.JANUARY, 11))));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static Date day(int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Noon keeps the instant on the intended calendar day even with an hour's shift. set does
        // not clear milliseconds, which stay from the current time.
        calendar.set(2026, month, dayOfMonth, 12, 0, 0);
        return calendar.getTime();
    }

    private static int dayOfYear(Date date) {
        // Read in the default zone, the same one the dates were built in.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    @Test
    public void timeTicksRefreshTheShownTime() throws Exception {
        start();
        GridView grid = openMenu();
        pick(grid, 1);
        // Each cell's tag holds the Date it was last drawn with. The 5 ms sleep makes any later
        // redraw's Date strictly later.
        Date shown = (Date) grid.getChildAt(1).getTag();
        Thread.sleep(5);
        // Clears the flag so only a redraw caused by the tick counts.
        shadowOf(renderer).clearWasInvalidated();
        // The minute tick is sent directly instead of waiting for the system's.
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertTrue(shadowOf(renderer).wasInvalidated());
        assertTrue(((Date) grid.getChildAt(1).getTag()).after(shown));
    }
}
