/*
 * A collapsible grid panel lets the user pick one time stamp, or the "none" cell at position 0,
 * and add, edit or delete stamps. The list comes in through setTimeStamps and is changed in place.
 * The inner adapter draws each stamp as a bitmap for mCurrentDate, which a tick runnable refreshes
 * while the panel is open. The remove and edit toggles switch onItemClick into a mode. Changes
 * made through TimeAddDialog or a confirm AlertDialog are saved with
 * TimeStampManager.storeTimeStampList and reported to OnTimeSelectionListener with the adapter
 * position. setTimeStamps has to come after onAttachedToWindow, because updateEditableButtons
 * reads the toggles without a null check.
 */
package com.android.jcam.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.android.jcam.submenu.TimeStampManager;
import com.android.jcam.submenu.TimeStampManager.TimeStamp;
import com.android.jcam.util.TimeTickHelper;
import com.milevex.macaron.R;

import java.util.ArrayList;
import java.util.Date;

public class TimeSelectionView extends LinearLayout implements
        OnItemClickListener {

    private static final String TAG = "TimeSelectionView";

    /**
     * Logical open state, kept apart from getVisibility(): on close the view stays VISIBLE until
     * the close animation ends.
     */
    private boolean mIsVisible = false;
    private OnTimeSelectionListener mListener;
    private GridView mGridView;
    private TimeAddDialog mTimeAddDialog;

    private ToggleButton mRemoveToggle;
    private ToggleButton mEditToggle;
    private View mAddButton;

    private Animation mAniOpen;
    private Animation mAniClose;

    /**
     * The caller's list reference, not a copy; adding and deleting here change the caller's list
     * directly.
     */
    private ArrayList<TimeStamp> mTimeStamps;
    private TimeTickHelper mTimeTickHelper;
    /**
     * One moment shared by every cell in a redraw, so all stamps are drawn against the same time.
     */
    private Date mCurrentDate;

    private AlertDialog mAlertDialog;
    private DisplayMetrics mMetrics = new DisplayMetrics();
    private TimeListAdapter mAdapter;

    /**
     * Both toggles share this listener: a mode change redraws the cells so the indicators and
     * dimming follow the mode, then enables or dims the buttons.
     */
    private OnCheckedChangeListener mEditModeChanged = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            update();
            updateEditableButtons();
        }
    };

    /**
     * The date is refreshed on every tick, but cells are redrawn only while the view is VISIBLE;
     * this includes the short close animation.
     */
    private Runnable mTimeTick = new Runnable() {

        @Override
        public void run() {
            mCurrentDate = new Date();
            if (getVisibility() == View.VISIBLE) {
                update();
            }
        }
    };

    /**
     * The context is cast to Activity, so it must be one. The display metrics taken here give
     * getView a cell width based on the full screen width, not the grid's own width.
     */
    public TimeSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(mMetrics);

        mAdapter = new TimeListAdapter(context);
    }

    public void setListener(OnTimeSelectionListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null checks bind each child and listener only once, even if the view is attached
        // again. The fold button's listener at the end is set each time, replacing the old one.
        if (mGridView == null) {
            mGridView = (GridView) findViewById(R.id.time_selection_list);
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(this);
        }
        if (mAddButton == null) {
            mAddButton = findViewById(R.id.btn_add_time);
            mAddButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passing the current count as the position makes it the adapter position of a
                    // stamp appended to mTimeStamps. With three stamps the count is 4, and the new
                    // stamp lands at index 3, which is adapter position 4.
                    showTimeStampAddDialog(null, mGridView.getCount());
                    // Starting an add leaves any remove or edit mode, so the grid is back in
                    // normal select mode while the dialog is open.
                    if (mRemoveToggle.isChecked()) {
                        mRemoveToggle.setChecked(false);
                    }
                    if (mEditToggle.isChecked()) {
                        mEditToggle.setChecked(false);
                    }
                }
            });
        }
        if (mRemoveToggle == null) {
            mRemoveToggle = (ToggleButton) findViewById(R.id.btn_remove_time);
            mRemoveToggle.setOnCheckedChangeListener(mEditModeChanged);
        }
        if (mEditToggle == null) {
            mEditToggle = (ToggleButton) findViewById(R.id.btn_edit_time);
            mEditToggle.setOnCheckedChangeListener(mEditModeChanged);
        }
        findViewById(R.id.btn_fold_time).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setVisible(false);
                    }
                });
    }

    public void setTimeTickHelper(TimeTickHelper timeTickHelper) {
        this.mTimeTickHelper = timeTickHelper;
    }

    public void setTimeStamps(ArrayList<TimeStamp> timeStamps) {
        this.mTimeStamps = timeStamps;
        updateEditableButtons();
    }

    /**
     * A disabled view is also drawn at half opacity; a null view is skipped.
     */
    private void enableButton(View v, boolean enable) {
        if (v != null) {
            v.setEnabled(enable);
            if (enable) {
                v.setAlpha(1f);
            } else {
                v.setAlpha(0.5f);
            }
        }
    }

    /**
     * If a visible toggle is checked, that toggle stays usable and the other is disabled. The add
     * button is only dimmed, not disabled. Toggle visibility changes only when no mode is active.
     * The toggles are shown only when the list is longer than TimeStampManager.getDefaultCount(),
     * so at that count or below they are GONE.
     */
    private void updateEditableButtons() {
        if (mRemoveToggle.getVisibility() == View.VISIBLE
                && mRemoveToggle.isChecked()) {
            enableButton(mRemoveToggle, true);
            enableButton(mEditToggle, false);
            mAddButton.setAlpha(0.5f);
        } else if (mEditToggle.getVisibility() == View.VISIBLE
                && mEditToggle.isChecked()) {
            enableButton(mEditToggle, true);
            enableButton(mRemoveToggle, false);
            mAddButton.setAlpha(0.5f);
        } else {
            mAddButton.setAlpha(1f);
            enableButton(mEditToggle, true);
            enableButton(mRemoveToggle, true);
            if (mTimeStamps != null
                    && mTimeStamps.size() > TimeStampManager.getDefaultCount()) {
                mRemoveToggle.setVisibility(View.VISIBLE);
                mEditToggle.setVisibility(View.VISIBLE);
            } else {
                mRemoveToggle.setVisibility(View.GONE);
                mEditToggle.setVisibility(View.GONE);
            }
        }
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * Repeated calls with the same value do nothing. Opening registers the tick before setting a
     * fresh date and redrawing. Closing unregisters it and unchecks both toggles, and through
     * mEditModeChanged that also redraws and resets the buttons.
     */
    public void setVisible(boolean visible) {
        if (visible != mIsVisible) {
            mIsVisible = visible;
            if (mIsVisible) {
                Log.d(TAG, "setVisible, VISIBLE");
                startAnimation(true);
                if (mTimeTickHelper != null) {
                    mTimeTickHelper.register(mTimeTick);
                }
                mCurrentDate = new Date();
                update();
            } else {
                Log.d(TAG, "setVisible, not VISIBLE");
                startAnimation(false);
                if (mTimeTickHelper != null) {
                    mTimeTickHelper.unregister(mTimeTick);
                }
                if (mRemoveToggle.isChecked()) {
                    mRemoveToggle.setChecked(false);
                }
                if (mEditToggle.isChecked()) {
                    mEditToggle.setChecked(false);
                }
            }
        }
    }

    /**
     * Both animations scale only the Y axis, with the pivot at the grid's top edge, over 100 ms.
     * Opening grows from height 0 to full and closing shrinks back. fillAfter keeps the last
     * frame, and each animation is built once and reset before reuse.
     */
    private void startAnimation(boolean open) {
        if (open) {
            // A close animation still running is cleared first, as clearing it runs its end
            // callback, which hides the view.
            mGridView.clearAnimation();
            setVisibility(View.VISIBLE);
            if (mAniOpen == null) {
                mAniOpen = new ScaleAnimation(1f, 1f, 0f, 1f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                mAniOpen.setFillAfter(true);
                mAniOpen.setDuration(100);
            }
            mAniOpen.reset();
            mGridView.startAnimation(mAniOpen);
        } else {
            if (mAniClose == null) {
                mAniClose = new ScaleAnimation(1f, 1f, 1f, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                mAniClose.setFillAfter(true);
                mAniClose.setDuration(100);
                // Only the close animation hides the whole panel, and only when it ends, so the
                // grid can be seen shrinking first.
                mAniClose.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setVisibility(View.GONE);
                    }
                });
            }
            mAniClose.reset();
            // Clears an open animation that may still be running so the close animation starts
            // from a clean state.
            mGridView.clearAnimation();
            mGridView.startAnimation(mAniClose);
        }
    }

    /**
     * notifyDataSetChanged makes the GridView call getView again for visible cells, which repaints
     * the selection, indicators and times.
     */
    public void update() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 0 means "none"; otherwise it is the stamp's list index plus one.
     */
    public int getPosition() {
        return mAdapter.mCurrentPosition;
    }

    public void setPosition(int position) {
        // Out-of-range positions are ignored. Valid values run from 0 ("none") to mTimeStamps.size().
        if (position >= 0 && position < mAdapter.getCount()) {
            mAdapter.setCurrentPosition(position);
            // The grid scrolls so the newly selected cell comes into view.
            mGridView.smoothScrollToPosition(position);
        }
    }

    /**
     * Null-safe so it can run before the toggles are bound.
     */
    private boolean isEditMode() {
        if ((mRemoveToggle != null && mRemoveToggle.isChecked()) || (mEditToggle != null && mEditToggle.isChecked())) {
            return true;
        }
        return false;
    }

    /**
     * The dialog and its listener are created once and reused. So the listener reads the stamp and
     * position back from the dialog instead of using this call's arguments, which would be stale
     * on later calls. A null item means add and a non-null item means edit.
     */
    private void showTimeStampAddDialog(final TimeStamp item, int position) {
        if (mTimeAddDialog == null) {
            mTimeAddDialog = new TimeAddDialog(getContext());
            mTimeAddDialog
                    .setAddButtonListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TimeAddDialog time_add_dialog = ((TimeAddDialog) dialog);
                            String title = time_add_dialog.getTitle();
                            Date date = time_add_dialog.getDate();
                            boolean show_target_date_time = time_add_dialog
                                    .isShowTargetDate();
                            boolean start_from_today = time_add_dialog
                                    .isStartFromToday();
                            int position = time_add_dialog.getPosition();
                            TimeStamp t = time_add_dialog.getTimeStamp();
                            if (t != null) { // 编辑的时间
                                t.update(title, date, show_target_date_time,
                                        start_from_today);
                                t.resetFontColor();
                                update();
                            } else {
                                t = new TimeStamp(title, date,
                                        show_target_date_time,
                                        start_from_today);
                                // The new stamp is appended, so its adapter position is the old
                                // count passed in from the add button, and setPosition then
                                // selects it.
                                mTimeStamps.add(t);
                                update();
                                setPosition(position);
                            }

                            TimeStampManager.storeTimeStampList(getContext(),
                                    mTimeStamps);
                            updateEditableButtons();

                            // After an add, the position was just selected, so the listener is
                            // told. After an edit, it is told only when the edited stamp is the
                            // one selected, and editing another stamp leaves the selection alone.
                            if (mAdapter.mCurrentPosition == position
                                    && mListener != null) {
                                mListener.onTimeStampChanged(t,
                                        position, true);
                            }

                        }
                    });
        }

        mTimeAddDialog.show(item, position);
    }

    /**
     * Three paths: remove mode asks before deleting, and edit mode or a stamp that needs a date
     * opens the dialog. Otherwise the click selects. In the first two paths the toggle is
     * unchecked after one click, even before the delete is confirmed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final TimeStamp item = mAdapter.getTimeStamp(position);
        if (mRemoveToggle.isChecked()) {
            /*
             * item为null，对应的是 none，可以直接设置 item，不可以删除
             */
            if (item != null && item.isEditable()) {
                // Final copies that the confirm listener uses after the click has returned.
                final int deletePosition = position;
                final TimeStamp deleteTimeStamp = item;
                mAlertDialog = new AlertDialog.Builder(getContext())
                        .setMessage(com.android.camera2.R.string.dialog_message_delete_confirm)
                        .setPositiveButton(com.android.camera2.R.string.dialog_button_delete,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The selection is fixed before removal while indices are
                                        // still valid. With A, B, C at positions 1 to 3 and C
                                        // selected, deleting A reads C first and moves the
                                        // selection to 2. After removal C is at index 1, which is
                                        // position 2. Deleting the selected stamp falls back to
                                        // "none" and reports a null stamp. Deleting a stamp after
                                        // the selection changes nothing.
                                        if (deletePosition == mAdapter.mCurrentPosition ) {
                                            setPosition(0);
                                            if (mListener != null) {
                                                mListener.onTimeStampChanged(null, 0, true);
                                            }
                                        } else if (deletePosition < mAdapter.mCurrentPosition) {
                                            // A stamp above the selected one moves it up a place.
                                            final TimeStamp selected = mAdapter.getTimeStamp(mAdapter.mCurrentPosition);
                                            setPosition(mAdapter.mCurrentPosition - 1);
                                            if (mListener != null) {
                                                mListener.onTimeStampChanged(selected, mAdapter.mCurrentPosition, true);
                                            }
                                        }
                                        // Removal is by object, so the captured stamp is removed
                                        // even if indices have moved since the click.
                                        mTimeStamps.remove(deleteTimeStamp);
                                        TimeStampManager.storeTimeStampList(getContext(),
                                                mTimeStamps);
                                        updateEditableButtons();
                                        update();
                                        mCurrentDate = new Date();
                                    }
                                })
                        .setNegativeButton(R.string.cancel, null).show();
            }
            mRemoveToggle.setChecked(false);
        } else {
            // A stamp that needs an input date opens the dialog even outside edit mode. A
            // non-editable stamp here does nothing except uncheck the edit toggle.
            if (mEditToggle.isChecked() || (item != null && item.needInputDate())) {
                if (item != null && item.isEditable()) {
                    showTimeStampAddDialog(item, position);
                }
                mEditToggle.setChecked(false);
            } else {
                // Position 0 is accepted as well, so choosing "none" reports a null stamp to the
                // listener.
                setPosition(position);
                update();

                if (mListener != null) {
                    mListener.onTimeStampChanged(
                            mAdapter.getTimeStamp(position), position, true);
                }
            }
        }
    }

    /**
     * The outer view reads mCurrentPosition directly, and only setCurrentPosition writes it.
     */
    public class TimeListAdapter extends BaseAdapter {

        private Context mContext;
        private int mCurrentPosition = 0;

        public TimeListAdapter(Context context) {
            mContext = context;
        }

        public void setCurrentPosition(int position) {
            mCurrentPosition = position;
        }

        /**
         * Adapter position 0 is the "none" cell, so stamp positions are shifted by one. With three
         * stamps, position 2 maps to mTimeStamps.get(1), and position 0 or a null list yields null.
         */
        public TimeStamp getTimeStamp(int position) {
            if (position > 0 && mTimeStamps != null) {
                return mTimeStamps.get(position - 1);
            }

            return null;
        }

        /**
         * A null list gives 0 cells, so even the "none" cell is missing until setTimeStamps is
         * called; otherwise the count is stamps plus one.
         */
        @Override
        public int getCount() {
            if (mTimeStamps != null) {
                return mTimeStamps.size() + 1;
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            return getTimeStamp(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cell size comes from screen width and column count, with a count of 0 or less
            // treated as 1. For example, 1080 px across 3 columns gives cells of 360 by 198.
            // Layout params are set only on new frames, and recycled frames keep theirs.
            final int col_num = mGridView.getNumColumns();

            final int cell_w = mMetrics.widthPixels / (col_num > 0 ? col_num : 1);
            final int cell_h = (int) (cell_w * 0.55f);

            FrameLayout frameLayout;
            if (convertView == null) {
                frameLayout = new FrameLayout(mContext);
                frameLayout.setLayoutParams(new AbsListView.LayoutParams(cell_w, cell_h));
            } else {
                frameLayout = (FrameLayout) convertView;
            }

            // The image child is found by id on recycled frames and created only once for each
            // frame.
            ImageView imageView = (ImageView) frameLayout.findViewById(R.id.time_selection_cell_image);
            if (imageView == null) {
                imageView = new ImageView(mContext);
                imageView.setId(R.id.time_selection_cell_image);
                imageView.setScaleType(ScaleType.FIT_CENTER);
                frameLayout.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // The "none" icon is padded by a tenth of the cell width, 36 px in that example, while
            // stamp bitmaps keep a 1 px border.
            if (position == 0) {
                final int padding = cell_w / 10;
                imageView.setPadding(padding, padding, padding, padding);
            } else {
                imageView.setPadding(1, 1, 1, 1);
            }
            final TimeStamp timeStamp = getTimeStamp(position);
            // In a mode, editable stamps get a corner indicator a quarter of the cell width wide
            // (90 px above), showing delete or edit. Outside a mode it is hidden if it exists.
            if (timeStamp != null && timeStamp.isEditable()) {
                frameLayout.setAlpha(1f);
                ImageView deleteImageView = (ImageView) frameLayout
                        .findViewById(R.id.time_selection_cell_delete);
                if (isEditMode()) {
                    if (deleteImageView == null) {
                        final int delete_view_size = cell_w / 4;
                        deleteImageView = new ImageView(mContext);
                        deleteImageView.setId(R.id.time_selection_cell_delete);
                        deleteImageView.setScaleType(ScaleType.FIT_CENTER);
                        frameLayout.addView(deleteImageView,
                                new FrameLayout.LayoutParams(delete_view_size, delete_view_size,
                                        Gravity.TOP | Gravity.RIGHT));
                    }
                    if (mRemoveToggle.isChecked()) {
                        deleteImageView.setImageResource(R.drawable.ic_delete_date_indicator);
                    } else {
                        deleteImageView.setImageResource(R.drawable.ic_edit_date_indicator);
                    }
                    deleteImageView.setVisibility(View.VISIBLE);
                } else {
                    if (deleteImageView != null) {
                        deleteImageView.setVisibility(View.GONE);
                    }
                }
            } else {
                // A recycled cell may still show an edit or delete indicator.
                View deleteImageView = frameLayout.findViewById(R.id.time_selection_cell_delete);
                if (deleteImageView != null) {
                    deleteImageView.setVisibility(View.GONE);
                }
                // During a mode, the "none" cell and non-editable stamps are faded to 0.4 to show
                // they cannot be changed.
                if (isEditMode()) {
                    frameLayout.setAlpha(0.4f);
                } else {
                    frameLayout.setAlpha(1f);
                }
            }

            // The selected stamp is drawn in a separate font color; every other stamp uses opaque
            // white.
            final boolean is_current_position = mCurrentPosition == position;
            if (position > 0) {
                TimeStamp item = (TimeStamp) getItem(position);
                // Covers a redraw before setVisible or a tick has set the date.
                if (mCurrentDate == null) {
                    mCurrentDate = new Date();
                }

                final Date date = mCurrentDate;
                final int font_color = is_current_position ? 0xfff4a8d9 : 0xffffffff;
                item.isEqualFontColor(font_color);
                if (imageView != null) {
                    // The bitmap is made on each bind from the stamp, the shared date and the
                    // color, so ticks and selection changes show on the next redraw.
                    imageView.setImageBitmap(item.getTimeStampBitmap(getContext(), date, font_color));
                }
                frameLayout.setTag(mCurrentDate);
            } else {
                if (imageView != null) {
                    // The "none" cell swaps between two drawables to show whether it is selected.
                    if (position == mCurrentPosition) {
                        imageView.setImageResource(R.drawable.ic_time_stamp_none_selected);
                    } else {
                        imageView.setImageResource(R.drawable.ic_time_stamp_none);
                    }
                }
            }

            return frameLayout;
        }

    }

    /**
     * position is the adapter position, 0 with a null timestamp for "none". Every call from this
     * view passes true for show_indicator.
     */
    public interface OnTimeSelectionListener {
        public void onTimeStampChanged(TimeStamp timestamp, int position,
                boolean show_indicator);
    }
}
