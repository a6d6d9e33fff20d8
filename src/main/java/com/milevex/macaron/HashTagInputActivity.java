/*
 * Edits one hashtag or creates a new one, then saves it into the list kept by CameraPreferences.
 * onCreate reads an optional HashTag extra, prefills the text, builds the position icons at once,
 * and posts building the style grid until the grid has a width. Each swatch and icon carries its
 * enum value as a view tag, and the click listeners keep one selected view per group. OK reloads
 * the stored list, either updates the tag with the same mId or inserts a new one at the top,
 * writes the list and finishes; empty text opens a dialog instead, which onPause cancels.
 */
package com.milevex.macaron;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.milevex.macaron.submenu.HashTagManager;
import com.milevex.macaron.ui.R;
import com.milevex.macaron.utils.ShapeUtil;
import com.milevex.utils.DisplayUtil;

import java.util.ArrayList;

public class HashTagInputActivity extends AppCompatActivity {

    /**
     * Extra key; when it holds a HashTag, the screen edits the stored tag with that mId instead of
     * adding a new one.
     */
    public static final String KEY_HASHTAG_INPUT_EDIT = "hashtag_input_edit";

    /**
     * Base offset in dp for the position icons: top and bottom use 50, left and right use 50 + 5 =
     * 55, both passed through DisplayUtil.dpToPixel.
     */
    private static final int OUTSIDE_POSITION = 50;

    /**
     * Only read by fillBoxStyles, as a fallback when the grid reports no width yet.
     */
    private DisplayMetrics mMetrics;
    /**
     * Null in new mode; in edit mode it picks the title, the prefilled text and the preselected
     * style and position.
     */
    private HashTagManager.HashTag mHashtag;
    /**
     * Held so onPause can cancel the empty-text dialog if it is still showing.
     */
    private AlertDialog mAlertDialog;
    private EditText mEditText;
    /**
     * Selected style swatch; its tag is the HashtagStyle the OK handler saves.
     */
    private View mSelectedStyleView;
    /**
     * Selected position icon; its tag is the HashTagPosition the OK handler saves.
     */
    private View mSelectedPositionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Metrics
        mMetrics = new DisplayMetrics();
        // Filled before fillBoxStyles is posted, since that method may need widthPixels.
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        // Action Bar
        ActionBar actionbar = getSupportActionBar();
        // Replaces the standard action bar title with the hashtag_input_action_bar layout.
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setCustomView(R.layout.hashtag_input_action_bar);

        setContentView(R.layout.activity_hashtag_input);

        // Intent
        mHashtag = (HashTagManager.HashTag) getIntent().getSerializableExtra(KEY_HASHTAG_INPUT_EDIT);

        // The extra is absent for new tags, so mHashtag is null and the new-tag title and defaults
        // are used.
        TextView textTitle = (TextView) findViewById(R.id.hashtag_input_title);
        if (textTitle != null && mHashtag != null) {
            textTitle.setText(R.string.hashtag_input_title_edit);
        } else {
            textTitle.setText(R.string.hashtag_input_title_new);
        }

        // Button
        View btnOk = findViewById(R.id.btn_ok);
        if (btnOk != null) {
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts empty so a missing text field falls into the empty-text dialog
                    // branch.
                    String text = "";

                    if (mEditText != null) {
                        text = mEditText.getText().toString();
                    }

                    if (text != null && text.length() > 0) {
                        // Defaults apply only until a style view is selected; once one is, both
                        // style and position come from the selected views' tags.
                        HashTagManager.HashtagStyle style = HashTagManager.HashtagStyle.getDefault();
                        HashTagManager.HashTagPosition position = HashTagManager.HashTagPosition.getDefault();

                        if (mSelectedStyleView != null) {
                            style = (HashTagManager.HashtagStyle) mSelectedStyleView.getTag();
                            position = (HashTagManager.HashTagPosition) mSelectedPositionView.getTag();
                        }

                        // The whole stored list is read and written back, so every other tag is
                        // kept as stored.
                        ArrayList<HashTagManager.HashTag> list = CameraPreferences.readHashTagList(HashTagInputActivity.this);

                        // With no stored list nothing is saved and the activity stays open.
                        if (list != null) {
                            if (mHashtag != null) {
                                // Update
                                for (HashTagManager.HashTag tag : list) {
                                    // Tags are matched by mId rather than by reference, because
                                    // mHashtag was read from the intent; if no id matches, the
                                    // list is written back unchanged.
                                    if (tag.mId == mHashtag.mId) {
                                        tag.mText = text;
                                        tag.mStyle = style;
                                        tag.mPosition = position;
                                        break;
                                    }
                                }
                            } else {
                                // New
                                int hashTagId = HashTagManager.generateHashTagId(list);
                                // The id comes from HashTagManager.generateHashTagId over the
                                // current list and is also recorded through
                                // CameraPreferences.addNewHashtag.
                                HashTagManager.HashTag tag = new HashTagManager.HashTag(hashTagId, text, style, position);
                                // Inserted at index 0 so the newest tag comes first;
                                // HashTagListFragment scrolls to the top when its reloaded list
                                // has grown.
                                list.add(0, tag);

                                // Preferences
                                CameraPreferences.addNewHashtag(HashTagInputActivity.this, hashTagId);
                            }

                            // Write
                            CameraPreferences.writeHashTagList(HashTagInputActivity.this, list);

                            finish();
                        }
                    } else {
                        mAlertDialog = new AlertDialog.Builder(HashTagInputActivity.this)
                                .setMessage(R.string.dialog_message_empty_title)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Returns focus to the text field and hands it a synthetic
                                        // DPAD_CENTER key-up event.
                                        mEditText.requestFocus();
                                        mEditText.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
                                    }
                                })
                                .show();

                    }
                }
            });
        }

        // Back
        View btnBack = findViewById(R.id.btn_back);
        // The back button and the system back key both go through confirmExit.
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmExit();
                }
            });
        }

        mEditText = (EditText)findViewById(R.id.hashtagInputText);

        if (mHashtag != null && mEditText != null) {
            mEditText.setText(mHashtag.mText);
        }

        // Position icons use a fixed dp size and can be built now; style cells depend on the
        // grid's measured width.
        fillPositions();

        GridLayout gridView = (GridLayout) findViewById(R.id.hashtagBoxStyle);

        if (gridView != null) {
            // Posting runs fillBoxStyles after the grid's pending layout, so getWidth is normally
            // set; the metrics fallback covers a zero width.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    fillBoxStyles();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dialog
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            // Cancels the empty-text dialog so it does not stay attached while the activity is
            // paused or finishing.
            mAlertDialog.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // confirmExit finishes the activity and returns true, so super.onBackPressed is skipped.
        if (!confirmExit()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when it has handled leaving the screen; it finishes without asking and returns
     * true on every call.
     */
    private boolean confirmExit() {
        finish();
        return true;
    }

    //-----------------------------------
    // Private
    //-----------------------------------

    private void fillBoxStyles() {
        // Builds one swatch per HashtagStyle value, in declaration order, inside the style grid.
        GridLayout gridView = (GridLayout) findViewById(R.id.hashtagBoxStyle);

        if (gridView == null) {
            return;
        }

        // Cell size is grid width over column count, e.g. 700 px over 7 columns = 100, giving
        // drawingSize 50, padding 16 and stroke 2; a zero width falls back to screen width / 7,
        // e.g. 1080 / 7 = 154.
        int size = gridView.getWidth() / gridView.getColumnCount();
        if (size <= 0) {
            size = mMetrics.widthPixels / 7;
        }
        int drawingSize = size / 2;
        int padding = drawingSize / 3;
        int stroke = size / 50;

        HashTagManager.HashtagStyle[] styles = HashTagManager.HashtagStyle.values();
        for (HashTagManager.HashtagStyle style : styles) {
            ImageView item = new ImageView(this);
            item.setTag(style);

            // Style_None is a grey outlined circle with a bold NO label drawn onto its bitmap.
            if (style == HashTagManager.HashtagStyle.Style_None) {
                Bitmap bitmap = ShapeUtil.drawableToBitmap(ShapeUtil.getCircleDrawable(0, stroke, 0xFF8F8F8F, 10.0f, 10.0f), drawingSize, drawingSize);
                if (bitmap != null) {
                    Canvas canvas = new Canvas(bitmap);

                    // Text
                    float textSize = drawingSize / 4.0f;
                    Paint paint = new Paint();
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    paint.setTextSize(textSize);
                    // The baseline at (height + textSize) / 2 roughly centers the label: for a 50
                    // px bitmap, textSize is 12.5 and the baseline sits at 31.25.
                    canvas.drawText("NO", bitmap.getWidth() / 2, (bitmap.getHeight() + textSize) / 2f, paint);

                    item.setImageBitmap(bitmap);
                }
            } else if (style.isPattern()) {
                // Pattern
                Bitmap bitmap = ShapeUtil.drawableToBitmap(ShapeUtil.getCircleDrawable(style.getColor()), drawingSize, drawingSize);
                if (bitmap != null) {
                    // The style's pattern is drawn over a circle already filled with the style's
                    // color.
                    ShapeUtil.drawPattern(this, bitmap, style.getPatternId(), style.isPatternRepeat());
                    item.setImageBitmap(bitmap);
                }
            } else {
                // Color Circle
                Drawable drawable = null;
                // Style_1 alone gets the grey outline; other plain colors are unbordered circles.
                if (style == HashTagManager.HashtagStyle.Style_1) {
                    drawable = ShapeUtil.getCircleDrawable(style.getColor(), stroke, 0xFF8F8F8F);
                } else {
                    drawable = ShapeUtil.getCircleDrawable(style.getColor());
                }
                item.setImageDrawable(drawable);
            }

            addStyleToContainer(item, size, size, padding);

            // Preselects the edited tag's style, or Style_1 for a new tag.
            boolean checked = false;
            if (mHashtag != null) {
                checked = (mHashtag.mStyle == style);
            } else {
                checked = (style == HashTagManager.HashtagStyle.Style_1);
            }
            if (checked) {
                mSelectedStyleView = item;
                item.setSelected(true);
            }
        }

        // If no style matched, the first swatch is selected, so the OK handler has a style view
        // whenever the grid has children.
        if (mSelectedStyleView == null) {
            if (gridView.getChildCount() > 0) {
                mSelectedStyleView = gridView.getChildAt(0);
                mSelectedStyleView.setSelected(true);
            }
        }
    }

    /**
     * Applies the shared padding, background and click listener, then adds the item to the grid at
     * the given width and height.
     */
    private void addStyleToContainer(ImageView item, int width, int height, int padding) {
        GridLayout grid = (GridLayout) findViewById(R.id.hashtagBoxStyle);

        if (grid == null) {
            return;
        }

        int margin = width / 2;

        item.setPadding(padding, padding, padding, padding);
        item.setBackgroundResource(R.drawable.bg_selected_fill);
        item.setOnClickListener(mOnStyleClickListener);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
        grid.addView(item, lp);
    }

    /**
     * Builds one icon per HashTagPosition; each has a selected and a normal image and is pushed
     * toward its own side by one margin.
     */
    private void fillPositions() {
        ViewGroup container = (ViewGroup)findViewById(R.id.hashtagPosition);

        if (container == null) {
            return;
        }

        HashTagManager.HashTagPosition[] positions = HashTagManager.HashTagPosition.values();
        for (HashTagManager.HashTagPosition position : positions) {
            // Each icon is 60 dp square with centered gravity; in a FrameLayout one margin shifts
            // it off center, e.g. a right margin of 55 dp moves the left arrow left.
            int size = DisplayUtil.dpToPixel(60);

            ImageView item = new ImageView(this);
            item.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            lp.gravity = Gravity.CENTER;

            // Up-arrow images and no margin remain for any position that the branches below do not
            // handle.
            int drawableNormal = R.drawable.hashtag_up;
            int drawableSelected = R.drawable.hashtag_up_selected;

            int verticalMargin = DisplayUtil.dpToPixel(OUTSIDE_POSITION); // Top/Bottom
            int horizontalMargin = DisplayUtil.dpToPixel(OUTSIDE_POSITION + 5); // Left/Right
            Rect rect = new Rect(0, 0, 0, 0);

            if (position == HashTagManager.HashTagPosition.OutsideLeft) {
                rect.right = horizontalMargin;
                drawableNormal = R.drawable.hashtag_left;
                drawableSelected = R.drawable.hashtag_left_selected;
            } else if (position == HashTagManager.HashTagPosition.OutsideTop) {
                rect.bottom = verticalMargin;
                drawableNormal = R.drawable.hashtag_up;
                drawableSelected = R.drawable.hashtag_up_selected;
            } else if (position == HashTagManager.HashTagPosition.OutsideRight) {
                rect.left = horizontalMargin;
                drawableNormal = R.drawable.hashtag_right;
                drawableSelected = R.drawable.hashtag_right_selected;
            } else if (position == HashTagManager.HashTagPosition.OutsideBottom) {
                rect.top = verticalMargin;
                drawableNormal = R.drawable.hashtag_down;
                drawableSelected = R.drawable.hashtag_down_selected;
            }

            // The selected state picks the image, so the listeners only need to call setSelected.
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[] {android.R.attr.state_selected}, getResources().getDrawable(drawableSelected));
            drawable.addState(new int[] {-android.R.attr.state_selected}, getResources().getDrawable(drawableNormal));
            item.setImageDrawable(drawable);

            lp.setMargins(rect.left, rect.top, rect.right, rect.bottom);
            container.addView(item, lp);
            item.setTag(position);
            item.setOnClickListener(mOnPositionClickListener);

            // Preselects the edited tag's position, or OutsideTop for a new tag.
            boolean checked = false;
            if (mHashtag != null) {
                checked = (mHashtag.mPosition == position);
            } else {
                checked = (position == HashTagManager.HashTagPosition.OutsideTop);
            }
            if (checked) {
                mSelectedPositionView = item;
                item.setSelected(true);
            }
        }

        if (mSelectedPositionView == null) {
            if (container.getChildCount() > 0) {
                mSelectedPositionView = container.getChildAt(0);
                mSelectedPositionView.setSelected(true);
            }
        }
    }

    //-----------------------------------
    // Listener
    //-----------------------------------

    private View.OnClickListener mOnStyleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deselects the previous swatch before marking the clicked one, so one style shows as
            // selected at a time.
            if (mSelectedStyleView != null) {
                mSelectedStyleView.setSelected(false);
            }
            mSelectedStyleView = v;
            mSelectedStyleView.setSelected(true);
        }
    };

    /**
     * Same single-selection rule for the position icons.
     */
    private View.OnClickListener mOnPositionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSelectedPositionView != null) {
                mSelectedPositionView.setSelected(false);
            }
            mSelectedPositionView = v;
            mSelectedPositionView.setSelected(true);
        }
    };

}
