/*
 * Drives the time-stamp overlay. A button opens a lazily inflated TimeSelectionView listing the
 * stamps from TimeStampManager, and each change there is pushed to the TimeStampRenderer, with the
 * chosen position written to AppSettings. Construction restores a saved selection to the renderer.
 * The first click while the new-indicator countdown is positive zeroes that countdown and inflates
 * a one-time coach overlay. Position 0 means no stamp, and position p selects list index p - 1.
 */
package com.android.jcam.submenu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.jcam.AppSettings;
import com.android.jcam.ui.TimeSelectionView;
import com.android.jcam.ui.TimeStampRenderer;
import com.android.jcam.util.TimeTickHelper;
import com.milevex.analytics.AnalyticsEvent;
import com.milevex.macaron.R;

import java.util.ArrayList;

public class TimeStampController {
    private static final String TAG = "TimeStampController";

    private Activity mActivity;
    private ViewGroup mRootView;
    private TimeStampRenderer mTimeStampRenderer;

    private View mTimeSelectionButton;
    private TimeSelectionView mTimeSelectionView;
    private TimeTickHelper mTimeTickHelper;
    /**
     * Selection read from AppSettings during construction, and handed to the selection view when
     * it is first built.
     */
    private int mPosition;

    /**
     * Inflated at most once, because the countdown is zeroed before inflating, and only hidden
     * (never removed) afterwards.
     */
    private View mCoachTimeStampView;

    /**
     * initUI runs inside the constructor, so rootView must already contain btn_time_selection. It
     * also reads the stamp list before initialize can add the default D-days.
     */
    public TimeStampController(Activity activity, ViewGroup rootView, TimeStampRenderer timeStampRenderer, TimeTickHelper timeTickHelper) {

        mActivity = activity;
        mRootView = rootView;
        mTimeStampRenderer = timeStampRenderer;
        mTimeTickHelper = timeTickHelper;

        initUI();
    }

    public void initialize() {
        // Until the time menu is first opened (its coach overlay still due), the saved D-days are
        // the default ones.
        if (AppSettings.readTimeStampNewIndicatorCountDown(mActivity) > 0) {
            // Writes a list holding only the default D-days. Every call made before the first
            // button click, while the countdown is still positive, writes it again.
            TimeStampManager.addDefaultTimeStamps(mActivity);
        }
    }

    private void initUI() {
        mTimeSelectionButton = mRootView.findViewById(R.id.btn_time_selection);
        mTimeSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection view is built on the first click, not at construction.
                if (mTimeSelectionView == null) {
                    initTimeSelectionUI();
                }

                mTimeSelectionView.setVisible(true);

                if (AppSettings.readTimeStampNewIndicatorCountDown(mActivity) > 0) {
                    // Zeroed before inflating, so a later click neither inflates the coach again
                    // nor lets initialize rewrite the defaults.
                    AppSettings.writeTimeStampNewIndicatorCountDown(mActivity, 0);

                    LayoutInflater inflater = mActivity.getLayoutInflater();
                    // With attachToRoot true, inflate returns the root itself, so findViewById
                    // searches the whole root for the coach container.
                    View coach = inflater.inflate(R.layout.coach_timestamp_layout, mRootView, true);
                    if (coach != null) {
                        mCoachTimeStampView = coach.findViewById(R.id.coach_timestamp_container);
                        if (mCoachTimeStampView != null) {
                            mCoachTimeStampView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping the coach only hides it; the view stays in the
                                    // hierarchy and is checked again by onBackPressed.
                                    if (mCoachTimeStampView != null) {
                                        mCoachTimeStampView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }
                }

                // Sent on every click, not only the first.
                AnalyticsEvent.get(mActivity, "DdayMenu_Click").send();
            }
        });

        // For example, a saved 3 gives index 2, which is the third default format, because
        // defaults come first in the loaded list. Zero, a negative value or an index past the list
        // end leaves the renderer untouched.
        int position = AppSettings.readTimeStampSelected(mActivity);
        mPosition = position;
        if (position > 0 && mTimeStampRenderer != null) {
            int i = position - 1;
            ArrayList<TimeStampManager.TimeStamp> timeStamps = TimeStampManager.loadTimeStampList(mActivity);
            if (timeStamps != null && i < timeStamps.size()) {
                mTimeStampRenderer.setTimeStamp(timeStamps.get(i));
                mTimeStampRenderer.restoreDrawRectIfNeeded();
                mTimeStampRenderer.setVisible(true);
            }
        }
    }

    /**
     * Does nothing once the view exists. The stamp list is loaded only here, at build time.
     */
    public void initTimeSelectionUI() {
        if (mTimeSelectionView == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            inflater.inflate(R.layout.time_selection_view, mRootView, true);

            mTimeSelectionView = (TimeSelectionView) mRootView.findViewById(R.id.time_selection_view);
            mTimeSelectionView.setTimeTickHelper(mTimeTickHelper);

            ArrayList<TimeStampManager.TimeStamp> timeStamps = TimeStampManager.loadTimeStampList(mActivity);
            mTimeSelectionView.setTimeStamps(timeStamps);
            mTimeSelectionView.setListener(new TimeSelectionView.OnTimeSelectionListener() {
                @Override
                public void onTimeStampChanged(TimeStampManager.TimeStamp timeStamp, int position, boolean itemSelected) {
                    if (mTimeStampRenderer != null) {
                        mTimeStampRenderer.setTimeStamp(timeStamp);
                        mTimeStampRenderer.setVisible(timeStamp != null);
                        mTimeStampRenderer.updateDrawRect(null);
                    }

                    if (itemSelected) {
                        AppSettings.writeTimeStampSelected(mActivity, position);
                    }
                }
            });
            // Uses the position read at construction, not a fresh AppSettings read.
            mTimeSelectionView.setPosition(mPosition);
        }

    }

    /**
     * Resets the view and renderer but writes nothing to AppSettings, so the saved selection still
     * applies at the next construction.
     */
    public void clear() {
        if (mTimeSelectionView != null) {
            mTimeSelectionView.setPosition(0);
            mTimeSelectionView.update();
        }

        if (mTimeStampRenderer != null) {
            mTimeStampRenderer.setTimeStamp(null);
            mTimeStampRenderer.setVisible(false);
            mTimeStampRenderer.updateDrawRect(null);
        }
    }

    /**
     * Prefers the view's live position. Before the view is built, it falls back to the saved
     * setting.
     */
    public int getTimestampPosition() {
        if (mTimeSelectionView != null) {
            return mTimeSelectionView.getPosition();
        } else {
            return AppSettings.readTimeStampSelected(mActivity);
        }
    }

    /**
     * The coach is dismissed first and the selection view second, one per press. False means
     * neither was showing.
     */
    public boolean onBackPressed() {
        if (mCoachTimeStampView != null && mCoachTimeStampView.getVisibility() == View.VISIBLE) {
            mCoachTimeStampView.setVisibility(View.GONE);
            return true;
        }

        if (mTimeSelectionView != null && mTimeSelectionView.isVisible()) {
            mTimeSelectionView.setVisible(false);
            return true;
        }

        return false;
    }

    public void showTimeSelectionButton(boolean show) {
        if (show) {
            mTimeSelectionButton.setVisibility(View.VISIBLE);
        } else {
            // GONE also frees the button's space in the layout.
            mTimeSelectionButton.setVisibility(View.GONE);
        }
    }
}
