/*
 * Moves a D-day between a TimeStamp and the dialog's widgets. show(timeStamp, position) fills the
 * title, date and both check boxes and keeps the stamp and position, so the OK listener given to
 * setAddButtonListener can read them back with getTimeStamp and getPosition. The getters read the
 * widgets when called, so they return what the user entered, not what show put in.
 */
package com.android.jcam.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import com.android.jcam.submenu.TimeStampManager.TimeStamp;
import com.milevex.macaron.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Asks for a D-day's title, date and how it counts; shown for a new D-day (no time stamp) or to
 * edit one, with the position the D-day has in the time menu.
 */
public class TimeAddDialog extends AlertDialog {
    private final EditText mTitle;
    private final DatePicker mDate;
    private final CheckBox mShowTargetDate;
    private final CheckBox mStartFromToday;
    /**
     * Null while a new D-day is being added; getTimeStamp returns it unchanged.
     */
    private TimeStamp mTimeStamp;
    private int mPosition;

    public TimeAddDialog(Context context) {
        super(context);
        View view = getLayoutInflater().inflate(R.layout.time_add_dialog, null);
        mTitle = (EditText) view.findViewById(R.id.time_add_title);
        mDate = (DatePicker) view.findViewById(R.id.time_add_date);
        mShowTargetDate = (CheckBox) view.findViewById(R.id.time_add_show_target_date);
        mStartFromToday = (CheckBox) view.findViewById(R.id.time_add_start_from_today);
        setTitle(R.string.time_add_dialog_title);
        setView(view);
        // With a null listener, Cancel only closes the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
    }

    public void setAddButtonListener(OnClickListener listener) {
        setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), listener);
    }

    /**
     * For a new D-day (null stamp) the defaults are an empty title, today's date, the target date
     * shown and counting not started from today; a stamp without a date also starts at today.
     */
    public void show(TimeStamp timeStamp, int position) {
        mTimeStamp = timeStamp;
        mPosition = position;
        Calendar calendar = Calendar.getInstance();
        if (timeStamp != null && timeStamp.getDate() != null) {
            calendar.setTime(timeStamp.getDate());
        }
        mTitle.setText(timeStamp != null ? timeStamp.getTitle() : "");
        // DatePicker counts months from 0 as Calendar does, so the month passes straight through.
        mDate.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        mShowTargetDate.setChecked(timeStamp == null || timeStamp.isShowTargetDate());
        mStartFromToday.setChecked(timeStamp != null && timeStamp.isStartFromToday());
        show();
    }

    public String getTitle() {
        return mTitle.getText().toString();
    }

    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        // Clearing drops the current hour, minute and second from getInstance, so the Date is
        // midnight of the chosen day; two reads of the same day then give equal Dates.
        calendar.clear();
        calendar.set(mDate.getYear(), mDate.getMonth(), mDate.getDayOfMonth());
        return calendar.getTime();
    }

    public boolean isShowTargetDate() {
        return mShowTargetDate.isChecked();
    }

    public boolean isStartFromToday() {
        return mStartFromToday.isChecked();
    }

    public int getPosition() {
        return mPosition;
    }

    public TimeStamp getTimeStamp() {
        return mTimeStamp;
    }
}
