/*
 * Runs the filter submenu: it builds the filter items, favorites and "new" markers from stored
 * settings into a SubMenuContainer, and it restores the selection. When an item is entered,
 * onMenuChanged sends the filter id and stored strength to the PreviewController, shows or hides
 * the strength bar, saves the choice, clears a "new" marker and notifies the listener. Two seek
 * bars, filter strength and skin smoothing, share one listener that is told apart by view id; each
 * sends progress/max to the preview while it moves and saves it on release. The constructor looks
 * up views right away through initUI, and initialize(preferences) sets the preferences that
 * control saving.
 */
package com.android.jcam.submenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.camera.CameraSettings;
import com.android.camera.ComboPreferences;
import com.android.camera2.R;
import com.android.jcam.ui.ImageMenuView;
import com.android.jcam.ui.SubMenuContainer;
import com.milevex.jimage.gl.GLFilterRenderer;
import com.milevex.jimage.gl.GLFilterType;
import com.milevex.macaron.CameraPreferences;
import com.milevex.macaron.FavoriteManager;
import com.milevex.macaron.submenu.FilterMenu;
import com.milevex.macaron.submenu.ImageMenuItem;

import java.util.ArrayList;

public class FilterController extends SubMenuController implements SubMenuListener.OnSubMenuListener {

    private static final String TAG = "FilterController";

    /**
     * The value labels start fully transparent; they become opaque when dragging starts and fade
     * out again through startFilterValueAnimation.
     */
    public static final float FILTER_VALUE_TEXT_ALPHA = 0.0f;
    public static final float FILTER_SEEKBAR_DEFAULT_ALPHA = 1.0f;

    /**
     * Indexed together with LOMO_PARAM_TABLE by lomo index: index 0 is NONE with param 0, and each
     * other type appears twice with a different param, so setLomo(3) yields RECTANGLE with 10.
     */
    private static final GLFilterRenderer.LomoType[] LOMO_TYPE_TABLE = {
            GLFilterRenderer.LomoType.NONE,
            GLFilterRenderer.LomoType.CIRCLE, GLFilterRenderer.LomoType.CIRCLE,
            GLFilterRenderer.LomoType.RECTANGLE, GLFilterRenderer.LomoType.RECTANGLE };

    /**
     * setLomo checks bounds only against this table, so it must stay as long as LOMO_TYPE_TABLE.
     */
    private static final int[] LOMO_PARAM_TABLE = {
            0, 0xff000000, 0xff382006, 10, 30};

    private ComboPreferences mPreferences;
    private SubMenuContainer mFilterContainer;

    private SubMenuListener.OnFilterChangedListener mListener;
    private SubMenuListener.OnTakePictureListener mTakePictureListener;

    /**
     * Filter ids still marked as new, read from stored settings; null when there are none, and
     * shrunk and written back as items are entered.
     */
    private ArrayList<Integer> mNewFilters;

    private TextView mFilterValueText;
    private SeekBar mSeekBarFilter;

    private TextView mSkinSmoothingValueText;
    private SeekBar mSeekBarSkinSmoothing;

    /**
     * Set by buildItems from FilterMenu.getItems; getItem and getItems return from this array.
     */
    private ImageMenuItem[] mMenuItems = null;

    private PreviewController mPreviewController;
    /**
     * Both animations are created on first use, then reset and reused on each progress change.
     */
    private AlphaAnimation mSeekBarAni;
    private AlphaAnimation mTextAni;

    public FilterController(Activity activity, View rootView, PreviewController previewController) {
        super(activity, rootView);

        mPreviewController = previewController;
        initUI();
    }

    public void setFilterChangedListener(SubMenuListener.OnFilterChangedListener listener) {
        mListener = listener;
    }

    public void setOnTakePictureListener(SubMenuListener.OnTakePictureListener listener) {
        mTakePictureListener = listener;
    }

    @Override
    protected View getSubMenuLayout() {
        return mRootView.findViewById(com.milevex.macaron.R.id.submenu_filter);
    }

    /**
     * Views are looked up through mRootView, except the skin-smoothing views, which come from the
     * activity; the container is built only the first time.
     */
    private void initUI() {
        mFilterValueText = (TextView) mRootView.findViewById(R.id.filter_value_text);
        mFilterValueText.setAlpha(FILTER_VALUE_TEXT_ALPHA);

        mSeekBarFilter = (SeekBar) mRootView.findViewById(R.id.seekbar_filter);
        mSeekBarFilter.setOnSeekBarChangeListener(mSeekBarChangeListener);
        mSeekBarFilter.setAlpha(FILTER_SEEKBAR_DEFAULT_ALPHA);

        if(mFilterContainer == null) {
            mFilterContainer = (SubMenuContainer) mRootView.findViewById(com.milevex.macaron.R.id.filter_container);
            mFilterContainer.setOnSubMenuChangedListener(this);
            mFilterContainer.setImageMenuLayout(com.milevex.macaron.R.layout.image_menu_filter);
            buildItems();
        }

        mSkinSmoothingValueText = (TextView) mActivity.findViewById(com.milevex.macaron.R.id.skinsmoothing_value);
        mSkinSmoothingValueText.setAlpha(FILTER_VALUE_TEXT_ALPHA);

        mSeekBarSkinSmoothing = (SeekBar) mActivity.findViewById(com.milevex.macaron.R.id.seekbar_skinsmoothing);
        mSeekBarSkinSmoothing.setAlpha(FILTER_SEEKBAR_DEFAULT_ALPHA);
        // With a maximum of 100 the progress equals the percentage shown in the label.
        mSeekBarSkinSmoothing.setMax(100);
        mSeekBarSkinSmoothing.setProgress(0);
        mSeekBarSkinSmoothing.setOnSeekBarChangeListener(mSeekBarChangeListener);

        View subMenu = getSubMenuLayout();
        View showMenuTrigger = mRootView.findViewById(com.milevex.macaron.R.id.btn_filter);
        View hideMenuTrigger = subMenu.findViewById(R.id.btn_submenu_close);
        // The filter button opens the submenu, and the close button inside the submenu hides it.
        setShowMenuTrigger(showMenuTrigger, hideMenuTrigger);
    }

    /**
     * Rebuilds the items when the stored favorites no longer match the container, then selects the
     * stored filter, or the current selection when no preferences are given.
     */
    public void initialize(ComboPreferences preferences) {
        mPreferences = preferences;
        if (mFilterContainer != null) {
            ArrayList<Integer> favoriteList = mFilterContainer.getFavorites();
            if (!FavoriteManager.equal(mActivity, favoriteList)) {
                Log.d(TAG, "refresh favorite items");
                buildItems();
            }
        }

        int id = (mPreferences == null) ? getSelectedId() :
                CameraPreferences.readFilter(mActivity);
        ImageMenuItem item = getItemById(getItems(), id);
        // An unknown id, such as -1 from getSelectedId with nothing selected, falls back to the
        // no-filter item.
        if (item == null) item = getItemById(getItems(), GLFilterType.ID_NONE);
        boolean isFavoriteSelected = (mPreferences != null) ?
                CameraPreferences.readFavoriteSelected(mActivity) : false;

        ImageMenuView selected = mFilterContainer.selectItem(item, isFavoriteSelected);
        scrollTo(mFilterContainer, selected);
    }

    /**
     * Replaces mMenuItems and rebuilds the container, then adds favorites and new-item markers in
     * that order.
     */
    private void buildItems() {
        ImageMenuItem[] filterItems;
        mMenuItems = filterItems = FilterMenu.getItems();
        mFilterContainer.buildItems(filterItems);
        mFilterContainer.setFavoriteChangeListener(mFavoriteChangeListener);

        // build favorites
        ArrayList<Integer> favoriteList = FavoriteManager.getFavoriteList(mActivity);
        mFilterContainer.buildFavorites(favoriteList);

        // build new item list
        mNewFilters = CameraPreferences.readNewFilters(mActivity);
        if (mNewFilters != null && !mNewFilters.isEmpty()) {
            int count = mFilterContainer.buildNewItems(mNewFilters);
            // A count of zero means no stored id matched an item, so the stored list is cleared.
            if (count > 0) {
                mRootView.findViewById(com.milevex.macaron.R.id.indi_new_filter_in_menu).setVisibility(View.VISIBLE);
            } else {
                CameraPreferences.writeNewFilters(mActivity, null);
                mNewFilters = null;
            }
        } else {
            mNewFilters = null;
        }
    }


    public String getFilterValueText () {
        return mFilterValueText.getText().toString();
    }

    /**
     * Shows or hides the skin-smoothing container and its label together; missing views are
     * skipped.
     */
    public void showBeautySeekBar(boolean visible) {
        View container = mRootView.findViewById(com.milevex.macaron.R.id.container_skinsmoothing);
        if (visible) {
            if (container != null) container.setVisibility(View.VISIBLE);
            if (mSkinSmoothingValueText != null) mSkinSmoothingValueText.setVisibility(View.VISIBLE); 
        } else {
            if (container != null) container.setVisibility(View.GONE);
            if (mSkinSmoothingValueText != null) mSkinSmoothingValueText.setVisibility(View.GONE); 
        }
    }

    /**
     * Returns a fraction of the maximum: progress 35 of 100 gives 0.35; without a seek bar it
     * returns 0.
     */
    public float getBeautyValue () {
        if (mSeekBarSkinSmoothing != null) {
            return (float) mSeekBarSkinSmoothing.getProgress() / mSeekBarSkinSmoothing.getMax();
        }
        return 0;
    }

    /**
     * Inverse of getBeautyValue with truncation: 0.357 with max 100 sets progress 35.
     */
    public void setBeautyValue (float value) {
        int max = mSeekBarSkinSmoothing.getMax();
        mSeekBarSkinSmoothing.setProgress((int) (max * value));
    }

    /**
     * Ignored when there is no preview controller or the preview is in multi-filter mode; an
     * unknown id is also ignored, and the item is selected outside the favorite area.
     */
    public void forceChangeFilter(int id) {
        // do not use filter on MultiFilterController
        if (mPreviewController == null || mPreviewController.isMultiFilter()) {
            return;
        }
        
        ImageMenuItem item = getItemById(getItems(), id);
        if (item == null) return;
        
        ImageMenuView selected = mFilterContainer.selectItem(item, false);
        scrollTo(mFilterContainer, selected);
    }

    /**
     * An out-of-range index is ignored; the index, not the type, is saved, and the looked-up type
     * and param go to the preview.
     */
    public void setLomo(int lomoType) {
        if (lomoType < 0 || lomoType >= LOMO_PARAM_TABLE.length)
            return;

        GLFilterRenderer.LomoType type = LOMO_TYPE_TABLE[lomoType];
        int param = LOMO_PARAM_TABLE[lomoType];

        if (mPreferences != null) {
            CameraSettings.writeLomo(mPreferences, lomoType);
        }

        mPreviewController.setPostLomo(type, param);
    }

    public void setBlurPosition(int gesture, int action, int x, int y, float radius) {
        // The touch point is passed with the root view size and radius so the controller can place
        // the blur relative to the view.
        mPreviewController.setBlurCenter(x, y, mRootView.getWidth(), mRootView.getHeight(), radius);
    }

    @Override
    public boolean onFling(View view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A horizontal travel under 50 px is not treated as a fling; otherwise a leftward swipe
        // selects the next item and a rightward one the previous.
        if (Math.abs(e1.getX() - e2.getX()) < 50) { // min fling distance
            return false;
        }
        if (velocityX < 0) { // left
            View selected = mFilterContainer.selectNext();
            mFilterContainer.scrollTo(selected);
        } else if (velocityX > 0){ // right
            View selected = mFilterContainer.selectPrevious();
            mFilterContainer.scrollTo(selected);
        }
        return true;
    }

    public FilterMenu.FilterMenuItem getSelectedItem () {
        // The cast relies on the container holding the FilterMenu items set in buildItems.
        return (FilterMenu.FilterMenuItem) mFilterContainer.getSelectedItem();
    }

    public int getSelectedId() {
        ImageMenuItem item = mFilterContainer.getSelectedItem();
        // Returns -1 when nothing is selected.
        return (item != null) ? item.mId : -1;
    }

    public String getSelectedFilterName() {
        ImageMenuItem item = mFilterContainer.getSelectedItem();
        // Returns the literal text "null" when nothing is selected.
        return (item != null) ? item.getName(mActivity) : "null";
    }

    public ImageMenuItem getItem (int index) {
        // Bounds-checked against the array built by buildItems.
        if (index < 0 || index >= mMenuItems.length)
            return null;

        return mMenuItems[index];
    }

    public int getItemIndexById(int id) {
        return getItemIndexById(getItems(), id);
    }

    public ImageMenuItem[] getItems() {
        return mMenuItems;
    }

    /**
     * Index 0 maps to LomoType.NONE in LOMO_TYPE_TABLE.
     */
    public static int getLomoDefault () {
        return 0;
    }

    public void drawFilterInfo(Bitmap contents) {
        drawFilterInfo(contents, false);
    }

    public void drawFilterInfo(Bitmap contents, boolean useTableLayoutBg) {
    }

    @Override
    public void onUpdateMenu(ImageMenuView imageMenuView) {
    }

    @Override
    protected void onUpdateMenuIcons() {
        if (mFilterContainer != null) {
            mFilterContainer.updateMenuIcons();
        }
    }

    @Override
    public void onMenuChanged(ImageMenuView imageMenuView, ImageMenuItem item, boolean enter) {
        // Entering a view that is already selected takes a picture instead of changing the filter.
        if (item == null) return;

        if (imageMenuView.isSelected() && enter) {
            if (mTakePictureListener != null) {
                mTakePictureListener.onTakePicture();
            }
        } else {
            int id = item.mId;
            // The choice is saved only on enter and only once initialize has supplied preferences.
            if (mPreferences != null && enter) {
                CameraPreferences.writeFilter(mActivity, id);
                CameraPreferences.writeFavoriteSelected(mActivity,
                        mFilterContainer.isInFavoriteArea(imageMenuView));
            }
            mPreviewController.setFilterId(id);

            // For a real filter its stored strength is applied: 0.6 with max 100 sets progress 60
            // and "60 %"; a changed progress also fires the shared seek-bar listener, which
            // applies the value again.
            if (id != GLFilterType.ID_NONE) {
                // init progress
                float filterValue = CameraPreferences.readFilterValue(mActivity, id);
                mPreviewController.setFilterValue(filterValue);

                int progress = (int) (mSeekBarFilter.getMax() * filterValue);
                mSeekBarFilter.setProgress(progress);
                mFilterValueText.setText(progress + " %");
            }

            // The strength bar and its label are hidden for the no-filter item; visibility is set
            // only when it differs.
            int visibility = View.GONE;
            if (id != GLFilterType.ID_NONE) visibility = View.VISIBLE;
            if (mSeekBarFilter.getVisibility() != visibility) {
                mSeekBarFilter.setVisibility(visibility);
                mFilterValueText.setVisibility(visibility);
            }

            if (enter) {
                if (imageMenuView.isNewItem()) {
                    imageMenuView.setNewItemVisible(false);
                    if (mNewFilters != null) {
                        // The cast makes this remove(Object), which removes the id by value and
                        // not by position.
                        mNewFilters.remove((Integer) id);
                        CameraPreferences.writeNewFilters(mActivity, mNewFilters);
                        if (mNewFilters.isEmpty()) {
                            mRootView.findViewById(com.milevex.macaron.R.id.indi_new_filter_in_menu)
                                .setVisibility(View.GONE);
                        }
                    }
                }
            }

            if (mListener != null) {
                mListener.onFilterChanged(id, item.getName(mActivity), 0);
            }
        }
    }

    /**
     * Shared by both seek bars; each callback branches on the view id.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The fraction sent to the preview is progress/max; progress 45 of 100 gives 0.45.
            float progressRate = (float) progress / seekBar.getMax();
            switch(seekBar.getId()) {
            case R.id.seekbar_filter:
                startFilterValueAnimation(mSeekBarFilter, mFilterValueText);

                mPreviewController.setFilterValue(progressRate);
                mFilterValueText.setText("" + progress + "%");
                break;
            case com.milevex.macaron.R.id.seekbar_skinsmoothing:
                startFilterValueAnimation(mSeekBarSkinSmoothing, mSkinSmoothingValueText);

                mPreviewController.setSkinSmoothingAmount(progressRate);
                mSkinSmoothingValueText.setText("" + progress + " %");
                break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Touching a bar makes it and its label fully opaque, overriding the transparent start
            // set in initUI.
            switch(seekBar.getId()) {
            case R.id.seekbar_filter:
                seekBar.setAlpha(FILTER_SEEKBAR_DEFAULT_ALPHA);
                mFilterValueText.setAlpha(1.0f);
                break;
            case com.milevex.macaron.R.id.seekbar_skinsmoothing:
                seekBar.setAlpha(FILTER_SEEKBAR_DEFAULT_ALPHA);
                mSkinSmoothingValueText.setAlpha(1.0f);
                break;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Values are saved only on release, not on every step; the filter strength is stored
            // under the currently selected filter id.
            switch(seekBar.getId()) {
            case R.id.seekbar_filter:
                CameraPreferences.writeFilterValue(mActivity, getSelectedId(),
                        (float) seekBar.getProgress() / seekBar.getMax());
                break;
            case com.milevex.macaron.R.id.seekbar_skinsmoothing:
                CameraPreferences.writeBeautyValue(mPreferences, (float) seekBar.getProgress() / seekBar.getMax());

                break;
            }
        }
    };

    private ImageMenuView.OnFavoriteChangedListener mFavoriteChangeListener = new ImageMenuView.OnFavoriteChangedListener() {

        @Override
        public boolean onFavoriteChanged(ImageMenuView item, boolean add, boolean sync) {
            if (item == null) {
                return false;
            }

            ImageMenuItem menuItem = item.getItem();
            if (menuItem != null) {
                // With sync, FavoriteManager stores the id and returns the position to use;
                // without it, the item is appended after the current favorites.
                if (add) {
                    int favIndex = sync ?
                            FavoriteManager.addFavorite(mActivity, menuItem.mId) :
                            mFilterContainer.getFavoriteCount();
                    mFilterContainer.addFavoriteItem(menuItem, favIndex);
                } else {
                    // The stored favorite list changes only when sync is set, but the container
                    // entry is always removed.
                    if (sync) {
                        FavoriteManager.removeFavoriteId(mActivity, menuItem.mId);
                    }
                    mFilterContainer.removeFavoriteItem(menuItem);
                }
            }
            return true;
        }
    };

    /**
     * Each call restarts the animations, so continuous dragging keeps postponing the label fade:
     * after 1000 ms the label fades from 1 to 0 over 300 ms and stays hidden through setFillAfter.
     */
    public void startFilterValueAnimation (View seekbar, View text) {
        if (mSeekBarAni == null) {
            float from = 1.0f;
            float to = 1.0f;
            mSeekBarAni = new AlphaAnimation(from, to);
            mSeekBarAni.setStartOffset(1000);
            mSeekBarAni.setDuration(300);
            mSeekBarAni.setFillAfter(true);
        }
        mSeekBarAni.reset();

        if (seekbar != null) {
            seekbar.clearAnimation();
            seekbar.startAnimation(mSeekBarAni);
        }

        if (mTextAni == null) {
            float from = 1.0f;
            float to = 0f;
            mTextAni = new AlphaAnimation(from, to);
            mTextAni.setStartOffset(1000);
            mTextAni.setDuration(300);
            mTextAni.setFillAfter(true);
        }
        mTextAni.reset();

        if (text != null) {
            text.clearAnimation();
            // The label is made opaque before starting so that it stays visible during the 1000 ms
            // delay.
            text.setAlpha(1.0f);
            text.startAnimation(mTextAni);
        }
    }
}
