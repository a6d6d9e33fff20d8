/*
 * Runs the mask submenu: two tabs, built-in masks and user hashtags, each in its own
 * SubMenuContainer, plus a no-mask button. Every selection goes through onMenuChanged, which
 * clears the other container, hands the item to PreviewController.changeMask, saves its id in
 * CameraPreferences and notifies the listener. The constructor builds the mask items; initialize()
 * must follow to build hashtag items and restore the saved selection, and updateIfNeeded reruns it
 * when the stored hashtag revision changes. Lists of new ids kept in preferences drive per-item
 * new marks and a shared indicator on the mask button.
 */
package com.android.jcam.submenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.camera2.R;
import com.android.jcam.AppSettings;
import com.android.jcam.ui.ImageMenuView;
import com.android.jcam.ui.SubMenuContainer;
import com.jfilter.engine.FaceDetector;
import com.jfilter.jdk.datastruct.J_FaceDetectorInfo;
import com.milevex.macaron.CameraPreferences;
import com.milevex.macaron.HashTagListActivity;
import com.milevex.macaron.submenu.ImageMenuItem;
import com.milevex.macaron.submenu.MaskMenu;

import java.util.ArrayList;

public class MaskController extends SubMenuController implements SubMenuListener.OnSubMenuListener, FaceDetector.Callback {
    private static final String TAG = "MaskController";

    private SubMenuListener.OnMaskChangedListener mListener;
    private SubMenuListener.OnTakePictureListener mTakePictureListener;
    private SubMenuListener.OnShowMessageBoxListener mShowMessageBoxListener;

    private PreviewController mPreviewController;
    private FilterController  mFilterController;

    private SubMenuContainer mMaskContainer;
    private SubMenuContainer mHashtagContainer;

    /**
     * Ids still marked new; null whenever none are pending, otherwise kept in step with the copy
     * in CameraPreferences.
     */
    private ArrayList<Integer> mNewMasks;
    private ArrayList<Integer> mNewHashTags;

    private ImageMenuItem[] mMaskItems;
    private ImageMenuItem[] mHashtagItems;
    /**
     * Hashtag revision the items were built from; a different stored value means the hashtag list
     * was edited and the items must be rebuilt.
     */
    private long mHashTagRevision = 0;

    private int mCurrentMaskId = 0;
    /**
     * Last item passed through onMenuChanged; getHashtagLabel reads its text when it is a hashtag.
     */
    private ImageMenuItem mCurrentItem;

    private ImageView mMaskButton;
    private View mMaskTab;
    private View mHashtagTab;
    private View mHashtagAddButton;
    private View mMaskNoneButton;

    private AlertDialog mDialog;

    public void setMaskChangedListener(SubMenuListener.OnMaskChangedListener listener) {
        this.mListener = listener;
    }

    public void setOnTakePictureListener(SubMenuListener.OnTakePictureListener listener) {
        this.mTakePictureListener = listener;
    }

    public void setOnShowMessageBoxListener(SubMenuListener.OnShowMessageBoxListener listener) {
        this.mShowMessageBoxListener = listener;
    }

    /**
     * Only stores collaborators and sets up views; hashtag items and the saved selection wait for
     * initialize().
     */
    public MaskController(Activity activity, View mainLayout, PreviewController preview, FilterController filter) {
        super(activity, mainLayout);

        this.mPreviewController = preview;
        this.mFilterController = filter;

        initUI();
    }

    private void initUI() {
        mMaskItems = MaskMenu.getMaskItems(mActivity);
        mHashTagRevision = CameraPreferences.readHashTagRevision(mActivity);

        // Hashtag items are not built here because they depend on the stored list; initialize()
        // builds them.
        if (mHashtagContainer == null) {
            mHashtagContainer = (SubMenuContainer) mActivity.findViewById(com.milevex.macaron.R.id.hashtag_container);
            mHashtagContainer.setImageMenuLayout(com.milevex.macaron.R.layout.image_menu_mask);
            mHashtagContainer.setOnSubMenuChangedListener(this);
        }

        if (mMaskContainer == null) {
            mMaskContainer = (SubMenuContainer) mActivity.findViewById(com.milevex.macaron.R.id.mask_container);
            mMaskContainer.setImageMenuLayout(com.milevex.macaron.R.layout.image_menu_mask);
            mMaskContainer.setOnSubMenuChangedListener(this);
            mMaskContainer.buildItems(mMaskItems);

            // buildNewItems returns how many stored new ids matched an item. A positive count
            // lights the button indicator, and zero erases the stored list so ids with no matching
            // mask are not kept.
            mNewMasks = CameraPreferences.readNewMasks(mActivity);
            if (mNewMasks == null || mNewMasks.isEmpty()) {
                mNewMasks = null;
            } else if (mMaskContainer.buildNewItems(mNewMasks) > 0) {
                showButtonNewIndicator(true);
            } else { // Could not match the new item
                CameraPreferences.writeNewMasks(mActivity, null);
                mNewMasks = null;
            }
        }

        mMaskButton = (ImageView) mActivity.findViewById(com.milevex.macaron.R.id.btn_mask);

        mMaskNoneButton = mRootView.findViewById(R.id.btn_mask_none);
        mMaskNoneButton.setOnClickListener(mOnClickListener);

        if (mHashtagTab == null) {
            mHashtagTab = mRootView.findViewById(R.id.tab_hashtag);
            mHashtagTab.setOnClickListener(mOnClickListener);
        }
        if (mMaskTab == null) {
            mMaskTab = mRootView.findViewById(R.id.tab_mask);
            mMaskTab.setOnClickListener(mOnClickListener);
        }

        mHashtagAddButton = mRootView.findViewById(R.id.btn_add_hashtag);
        mHashtagAddButton.setOnClickListener(mOnClickListener);

        // The settings indicator is shown while its countdown is above zero. Each tap on the add
        // button while it is visible lowers the count, e.g. from 2 to 1 to 0, after which the next
        // setup leaves it hidden.
        View indicator = mRootView.findViewById(R.id.hashtag_setting_new_indicator);
        if (indicator != null) {
            boolean showNewIndicator = (AppSettings.readHashtagSettingNewIndicatorCountDown(mActivity) > 0);
            if (showNewIndicator) {
                indicator.setVisibility(View.VISIBLE);
            }
        }

        setShowMenuTrigger(mRootView.findViewById(com.milevex.macaron.R.id.btn_mask),
                getSubMenuLayout().findViewById(R.id.btn_submenu_close));
    }

    public void initialize() {
        boolean dataChanged = false;

        long revision = CameraPreferences.readHashTagRevision(mActivity);
        if (revision != mHashTagRevision) {
            dataChanged = true;
        }
        // mHashtagItems is null until the first build below, which is what marks a first load.
        boolean firstLoad = mHashtagItems == null;
        if (firstLoad || dataChanged) {
            mHashTagRevision = revision;
            mHashtagItems = MaskMenu.getHashtagItem(mActivity, CameraPreferences.readHashTagList(mActivity));
            mHashtagContainer.buildItems(mHashtagItems);
            // Icons are refreshed right away only while the submenu is visible.
            if (isVisible()) {
                mHashtagContainer.updateMenuIcons();
            }

            mNewHashTags = CameraPreferences.readNewHashtags(mActivity);
            if (mNewHashTags == null || mNewHashTags.isEmpty()) {
                mNewHashTags = null;
            } else if (mHashtagContainer.buildNewItems(mNewHashTags) > 0) {
                showButtonNewIndicator(true);
            } else { // Could not match the new item; unseen new masks keep the indicator
                CameraPreferences.writeNewHashtags(mActivity, null);
                showButtonNewIndicator(mNewMasks != null);
                mNewHashTags = null;
            }
        }

        // Restores the saved selection. A saved id whose item cannot be selected in its container
        // falls back to no mask, and an id that is neither none, mask nor hashtag leaves the
        // selection unchanged.
        int maskId = CameraPreferences.readMaskId(mActivity);
        int tabId = R.id.tab_mask;
        if (maskId == MaskMenu.MASK_NONE) {
            selectMaskNone();
        } else if (isMaskId(maskId)) {
            ImageMenuItem selected = getItemById(mMaskItems, maskId);
            ImageMenuView parentItem = mMaskContainer.selectItem(selected);
            if (parentItem != null) {
                scrollTo(mMaskContainer, parentItem);
            } else {
                selectMaskNone();
            }
        } else if (isHashtagId(maskId)) {
            tabId = R.id.tab_hashtag;
            ImageMenuItem selected = getItemById(mHashtagItems, maskId);
            ImageMenuView parentItem = mHashtagContainer.selectItem(selected);
            if (parentItem != null) {
                scrollTo(mHashtagContainer, parentItem);
            } else {
                selectMaskNone();
            }
        }
        // The tab is set only on first load, so later reloads keep the tab the user chose.
        if (firstLoad) {
            updateTabButtons(tabId);
        }
    }

    /**
     * Returns "[blank]" unless the current item is a hashtag with non-empty text; the instanceof
     * test also covers a null item.
     */
    public String getHashtagLabel() {
        String label = "[blank]";
        if (mCurrentItem != null && mCurrentItem instanceof MaskMenu.HashTagItem) {
            MaskMenu.HashTagItem hashItem = (MaskMenu.HashTagItem) mCurrentItem;
            if (hashItem != null) {
                String hashText = hashItem.getText(mActivity);
                if (hashText != null && hashText.isEmpty() == false) {
                    label = hashText;
                }
            }
        }
        return label;
    }

    private void selectMaskNone() {
        // Passing a null view and userAction false skips the take-picture path and the new-mark
        // clearing, both of which need a user tap.
        onMenuChanged(null, MaskMenu.getMaskNoneItem(), false);
    }

    /**
     * Cheap check: initialize() runs only when hashtag items are missing or the stored revision
     * has moved, and it also reapplies the saved selection.
     */
    public void updateIfNeeded() {
        long revision = CameraPreferences.readHashTagRevision(mActivity);
        if (mHashtagItems == null || revision != mHashTagRevision) {
            initialize();
        }
    }

    public boolean isMaskOn() {
        return mCurrentMaskId != MaskMenu.MASK_NONE;
    }

    public int getMaskId() {
        return mCurrentMaskId;
    }

    /**
     * Tapping the hashtag tab may show the add-hashtag hint. The add button hides that hint, opens
     * the hashtag list in a new task and lowers the settings-indicator countdown, never writing
     * below zero.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.btn_mask_none:
                    onMenuChanged(null, MaskMenu.getMaskNoneItem(), true);
                    break;
                case R.id.tab_mask:
                    updateTabButtons(id);
                    break;
                case R.id.tab_hashtag:
                    updateTabButtons(id);
                    showMessageBoxIfNeeded();
                    break;
                case R.id.btn_add_hashtag:
                    if (mShowMessageBoxListener != null) {
                        mShowMessageBoxListener.hideMessageBox();
                    }

                    Intent intentHashtagList = new Intent(mActivity, HashTagListActivity.class);
                    intentHashtagList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(intentHashtagList);

                    View indicator = mRootView.findViewById(R.id.hashtag_setting_new_indicator);
                    if (indicator != null && indicator.getVisibility() == View.VISIBLE) {
                        int current = AppSettings.readHashtagSettingNewIndicatorCountDown(mActivity);
                        current--;
                        if (current >= 0) {
                            AppSettings.writeHashtagSettingNewIndicatorCountDown(mActivity, current);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Any id other than tab_mask selects the hashtag tab; the add button is shown only on that
     * tab, which showSubMenu relies on.
     */
    public void updateTabButtons(int id) {
        if (id == R.id.tab_mask) {
            mMaskTab.setSelected(true);
            mHashtagTab.setSelected(false);

            mMaskContainer.setVisibility(View.VISIBLE);
            mHashtagContainer.setVisibility(View.INVISIBLE);
            mHashtagAddButton.setVisibility(View.GONE);
        } else {
            mMaskTab.setSelected(false);
            mHashtagTab.setSelected(true);

            mMaskContainer.setVisibility(View.INVISIBLE);
            mHashtagContainer.setVisibility(View.VISIBLE);
            mHashtagAddButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showSubMenu(boolean show) {
        super.showSubMenu(show);

        // The add button is visible only on the hashtag tab, so the hint is considered only when
        // the menu opens on that tab.
        if (show && mHashtagAddButton != null && mHashtagAddButton.getVisibility() == View.VISIBLE) {
            showMessageBoxIfNeeded();
        }
    }

    /**
     * Shows the hint only while the settings indicator is visible and this hint's own countdown,
     * lowered on each showing, has not passed zero; the submenu height is handed to the listener.
     */
    private void showMessageBoxIfNeeded() {
        boolean needsAttention = false;
        View indicator = mRootView.findViewById(R.id.hashtag_setting_new_indicator);
        if (indicator != null && indicator.getVisibility() == View.VISIBLE) {
            needsAttention = true;
        }
        if (needsAttention) {
            int current = AppSettings.readShowHashtagMessageCountDown(mActivity);
            current--;
            if (current >= 0) {
                AppSettings.writeShowHashtagMessageCountDown(mActivity, current);
                if (mShowMessageBoxListener != null) {
                    View submenuRoot = getSubMenuLayout();
                    if (submenuRoot != null) {
                        mShowMessageBoxListener.showMessageBox(R.string.message_box_add_hashtag, submenuRoot.getHeight());
                    }
                }
            }
        }
    }

    @Override
    protected View getSubMenuLayout() {
        return mRootView.findViewById(com.milevex.macaron.R.id.submenu_mask);
    }

    @Override
    public void onMenuChanged(ImageMenuView item, ImageMenuItem selectedItem, boolean userAction) {
        // A null item is allowed only for MASK_NONE, because item.isSelected() is called for every
        // other id before userAction is checked.
        if (selectedItem == null) {
            return;
        }

        // Tapping the already selected mask takes a picture
        if (selectedItem.mId != MaskMenu.MASK_NONE && item.isSelected() && userAction) {
            if (mTakePictureListener != null) {
                mTakePictureListener.onTakePicture();
            }
            return;
        }

        // The no-mask button is selected exactly when the new id is MASK_NONE.
        mMaskNoneButton.setSelected(selectedItem.mId == MaskMenu.MASK_NONE);

        if (selectedItem.mId == MaskMenu.MASK_NONE) {
            mHashtagContainer.unselectAll();
            mMaskContainer.unselectAll();
        }
        // Ids below HASHTAG_START_INDEX clear the hashtag container and other ids clear the mask
        // container, so selecting in one container clears the other.
        if (selectedItem.mId < MaskMenu.HASHTAG_START_INDEX) {
            mHashtagContainer.unselectAll();
        } else {
            mMaskContainer.unselectAll();
        }

        // Every item reaching this point, hashtag and no-mask items included, must be a MaskItem,
        // or the cast throws ClassCastException.
        MaskMenu.MaskItem maskItem = (MaskMenu.MaskItem)selectedItem;

        mPreviewController.changeMask(maskItem);
        // The saved id is what initialize() reads back to restore the selection.
        CameraPreferences.writeMaskId(mActivity, selectedItem.mId);

        if (maskItem.mId == MaskMenu.MASK_NONE) {
            mMaskButton.setImageResource(R.drawable.ic_mask_default);
        } else {
            mMaskButton.setImageResource(R.drawable.ic_mask_on);
        }
        mCurrentMaskId = selectedItem.mId;
        mCurrentItem = selectedItem;

        if (mListener != null) {
            // The listener gets the frame and mask resource ids, along with whether the change
            // came from a tap.
            mListener.onMaskChanged(maskItem.mId, maskItem.mFrameResId, maskItem.mMaskResId, userAction);
        }

        // New marks are cleared only on a user tap. When the last one of a kind is gone, its list
        // is dropped, and the button indicator stays only while the other kind has new marks.
        if (userAction && item != null && item.isNewItem()) {
            item.setNewItemVisible(false);
            if (mNewHashTags != null && isHashtagId(mCurrentMaskId)) {
                // Cast to Integer so remove() drops the id by value instead of treating it as a
                // list position.
                mNewHashTags.remove((Integer)mCurrentMaskId);
                CameraPreferences.writeNewHashtags(mActivity, mNewHashTags);
                if (mNewHashTags.isEmpty()) {
                    showButtonNewIndicator(mNewMasks != null);
                    mNewHashTags = null;
                }
            } else if (mNewMasks != null && isMaskId(mCurrentMaskId)) {
                mNewMasks.remove((Integer)mCurrentMaskId);
                CameraPreferences.writeNewMasks(mActivity, mNewMasks);
                if (mNewMasks.isEmpty()) {
                    showButtonNewIndicator(mNewHashTags != null);
                    mNewMasks = null;
                }
            }
        }
    }

    @Override
    protected void onUpdateMenuIcons() {
        if (mMaskContainer != null) {
            mMaskContainer.updateMenuIcons();
        }
        if (mHashtagContainer != null) {
            mHashtagContainer.updateMenuIcons();
        }
    }

    @Override
    public boolean onFling(View view, MotionEvent downEvent, MotionEvent moveEvent,
            float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onUpdateMenu(ImageMenuView item) {
    }

    @Override
    public void onFaceDetected(J_FaceDetectorInfo faceInfo) {
        // Null face results are ignored; the others go straight to the preview.
        if (faceInfo == null) {
            return;
        }

        mPreviewController.setFaceInfo(faceInfo);
    }

    /**
     * One indicator serves both masks and hashtags, so callers clearing one kind pass whether the
     * other kind still has new ids.
     */
    private void showButtonNewIndicator(boolean show) {
        View view = mRootView.findViewById(com.milevex.macaron.R.id.new_mask_button_indicator);
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // Mask ids lie in (0, 10000); hashtag ids start at 10000
    private boolean isMaskId(int id) {
        return (id > MaskMenu.MASK_NONE && id < MaskMenu.HASHTAG_START_INDEX);
    }

    /**
     * Open-ended: any id at or above HASHTAG_START_INDEX counts as a hashtag.
     */
    public boolean isHashtagId(int id) {
        return (id >= MaskMenu.HASHTAG_START_INDEX);
    }
}
