/*
 * Runs the camera's mask submenu, which has a mask tab and a hashtag tab, and applies the chosen
 * item as an overlay while tracking faces. The saved mask id and the lists of new ids come from
 * CameraPreferences. A selection goes through changeMask, which sets the bitmap on
 * GLFilterRenderer, starts or stops the PreviewCallbackProcessor, and asks the listener to turn
 * preview callbacks on or off. Preview frames pass in through onPreviewFrame, and faces come back
 * through onFaceDetected to the renderer. setFilterRenderer must be called before any mask is
 * applied, and setPreviewInfo before frames arrive.
 */
package com.milevex.macaron.submenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jfilter.engine.FaceDetector;
import com.jfilter.engine.PreviewCallbackProcessor;
import com.jfilter.jdk.datastruct.J_FaceDetectorInfo;
import com.milevex.jimage.gl.GLFilterRenderer;
import com.milevex.macaron.CameraPreferences;
import com.milevex.macaron.HashTagListActivity;
import com.milevex.macaron.ui.R;
import com.milevex.macaron.ui.SubMenuController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MaskController extends SubMenuController implements FaceDetector.Callback{
    private static final String TAG = "MaskController";

    /**
     * Items for the selected tab. They are rebuilt whenever the tab changes or the layout
     * refreshes, and onItemSelected indexes into them by position.
     */
    protected List<ImageMenuItem> mItems;

    /**
     * Id of the applied mask or hashtag. onInit loads it from preferences and changeMask updates
     * it. It is compared against MASK_NONE and HASHTAG_START_INDEX to tell which kind of item it
     * is.
     */
    private int mMaskId;

    private ImageView mMaskButton;
    private ImageView mNewIndicator;

    /**
     * Takes raw preview frames and reports faces through onFaceDetected. It is started only while
     * a real mask is applied.
     */
    private PreviewCallbackProcessor mPreviewCallbackProcessor;
    /**
     * changeMask and onFaceDetected use this without a null check, so it must be set first.
     */
    private GLFilterRenderer mFilterRenderer;

    private View mMaskNoneButton;
    private View mHashtagAddButton;
    private View mMaskTab;
    private View mHashtagTab;

    private OnMaskControllerListener mOnMaskControllerListener;

    public void setOnMaskControllerListener(OnMaskControllerListener listener) {
        mOnMaskControllerListener = listener;
    }

    public MaskController(Context context, ViewGroup containerView, int index, ImageView button, ImageView indicator) {
        super(context, containerView, index, button);

        mPreviewCallbackProcessor = new PreviewCallbackProcessor(context);
        // Registers this controller so detected faces are passed on to the renderer.
        mPreviewCallbackProcessor.setFaceDetectorCallback(this);

        // The layout is inflated first because the findViewById calls below look up views inside
        // it.
        inflateTapLayout(R.layout.submenu_tap_mask);

        mMaskButton = button;
        mNewIndicator = indicator;

        mMaskNoneButton = findViewById(R.id.btn_mask_none);
        mMaskNoneButton.setOnClickListener(mOnClickListener);

        if (mHashtagTab == null) {
            mHashtagTab = findViewById(R.id.tab_hashtag);
            mHashtagTab.setOnClickListener(mOnClickListener);
        }

        if (mMaskTab == null) {
            mMaskTab = findViewById(R.id.tab_mask);
            mMaskTab.setOnClickListener(mOnClickListener);
        }

        mHashtagAddButton = findViewById(R.id.btn_add_hashtag);
        mHashtagAddButton.setOnClickListener(mOnClickListener);
    }

    public void setFilterRenderer(GLFilterRenderer renderer) {
        mFilterRenderer = renderer;
    }

    /**
     * Rebuilds the list from the selected tab, reading the saved hashtags for the hashtag tab.
     * Unless no mask is applied, the stored id is highlighted again at its position in the new
     * list.
     */
    private void updateItems() {
        if (mHashtagTab.isSelected()) {
            mItems = Arrays.asList(MaskMenu.getHashtagItem(mContext, CameraPreferences.readHashTagList(mContext)));
        } else {
            mItems = Arrays.asList(MaskMenu.getMaskItems(mContext));
        }

        if (mItems != null) {
            setLayoutItems(mItems);
            if (mMaskId != MaskMenu.MASK_NONE) {
                selectLayoutItem(getItemPositionById(mItems, mMaskId));
            }
        }
    }

    /**
     * Applies the stored id again once the preview runs. Mask ids are looked up in the full mask
     * list and hashtag ids in the saved hashtag list, skipping null entries. An id that isn't
     * found falls back to the no-mask item, so a removed hashtag clears the overlay.
     */
    public void onPreviewStarted() {
        ImageMenuItem selectedItem = null;

        if (isMaskId(mMaskId)) {
            selectedItem = getItemById(MaskMenu.getMaskItems(mContext), mMaskId);
        } else if (isHashtagId(mMaskId)) {
            List<HashTagManager.HashTag> items = CameraPreferences.readHashTagList(mContext);
            for (HashTagManager.HashTag item : items) {
                if (item != null) {
                    if (item.mId == mMaskId) {
                        selectedItem = new MaskMenu.HashTagItem(item);
                        break;
                    }
                }
            }
        }

        if (selectedItem == null) {
            selectedItem = MaskMenu.getMaskNoneItem();
        }

        // changeMask accepts only MaskMenu.MaskItem, so an item of any other type is not applied.
        if (selectedItem instanceof MaskMenu.MaskItem) {
            changeMask((MaskMenu.MaskItem)selectedItem);
        }
    }

    /**
     * Stops face detection only; the renderer's mask is not touched here.
     */
    public void onPreviewStopped() {
        if (mPreviewCallbackProcessor != null) {
            mPreviewCallbackProcessor.stop();
        }
    }

    /**
     * Passes frame geometry to the processor. Front-camera frames are flipped horizontally.
     */
    public void setPreviewInfo(final int previewWidth, final int previewHeight, final int displayOrientation, final boolean isFront) {
        if (mPreviewCallbackProcessor != null) {
            mPreviewCallbackProcessor.setPreviewSize(previewWidth, previewHeight);
            mPreviewCallbackProcessor.setDisplayOrientation(displayOrientation);
            mPreviewCallbackProcessor.setFlipHorizontal(isFront);
        }
    }

    public void setDeviceOrientation(int degrees) {
        if (mPreviewCallbackProcessor != null) {
            mPreviewCallbackProcessor.setOrientation(degrees);
        }
    }

    @Override
    protected void onInit() {
        // Restores the saved id. Only when neither tab is selected yet does it choose one by the
        // kind of id: for example, an id at or above HASHTAG_START_INDEX opens the hashtag tab and
        // shows the add button.
        mMaskId = CameraPreferences.readMaskId(mContext);
        if (!(mMaskTab.isSelected() || mHashtagTab.isSelected())) {
            if (isHashtagId(mMaskId)) {
                updateTabButtons(R.id.tab_hashtag);
                mItems = Arrays.asList(MaskMenu.getHashtagItem(mContext, CameraPreferences.readHashTagList(mContext)));
            } else {
                updateTabButtons(R.id.tab_mask);
                mItems = Arrays.asList(MaskMenu.getMaskItems(mContext));
            }
        }

        updateNewItems();
    }

    /**
     * Merges the new mask ids and new hashtag ids into one list for the item badges. The shared
     * indicator is shown if either list is non-empty, and it is never hidden here.
     */
    private void updateNewItems() {
        List<Integer> newMasks = CameraPreferences.readNewMasks(mContext);
        List<Integer> newHashtags = CameraPreferences.readNewHashtags(mContext);

        if ((newMasks != null && !newMasks.isEmpty()) || (newHashtags != null && !newHashtags.isEmpty())) {
            ArrayList<Integer> allNewItems = new ArrayList<Integer>();

            if (newMasks != null && !newMasks.isEmpty()) {
                allNewItems.addAll(newMasks);
            }

            if (newHashtags != null && !newHashtags.isEmpty()) {
                allNewItems.addAll(newHashtags);
            }

            if (!allNewItems.isEmpty()) {
                setNewItems(allNewItems);
                if (mNewIndicator != null) {
                    mNewIndicator.setImageResource(R.drawable.ic_new_indicator);
                    mNewIndicator.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onUpdateLayoutItems() {
        updateItems();
    }

    @Override
    public void onItemSelected(int index, int id, boolean isCapture, boolean isNew) {
        if (isCapture) {
            if (mListener != null) {
                mListener.onCapture();
            }

            return;
        }

        MaskMenu.MaskItem item = null;
        if (index >= 0 && index < mItems.size()) {
            // The cast expects every entry in mItems, hashtag entries included, to be a MaskItem.
            item = (MaskMenu.MaskItem) mItems.get(index);
        } else {
            item = MaskMenu.getMaskNoneItem();
        }

        changeMask(item);

        CameraPreferences.writeMaskId(mContext, id);

        // The id is removed from its saved new list, so updateNewItems stops marking it on later
        // inits.
        if (isNew) {
            if (isMaskId(id)) {
                ArrayList<Integer> newMasks = CameraPreferences.readNewMasks(mContext);
                if (newMasks != null) {
                    // Integer.valueOf makes remove drop the element equal to id, not the element
                    // at index id.
                    newMasks.remove(Integer.valueOf(id));
                    CameraPreferences.writeNewMasks(mContext, newMasks);
                }
            } else if (isHashtagId(id)) {
                ArrayList<Integer> newHashtags = CameraPreferences.readNewHashtags(mContext);
                if (newHashtags != null) {
                    newHashtags.remove(Integer.valueOf(id));
                    CameraPreferences.writeNewHashtags(mContext, newHashtags);

                    // The indicator stays while new masks remain.
                    ArrayList<Integer> newMasks = CameraPreferences.readNewMasks(mContext);
                    if ((newHashtags == null || newHashtags.isEmpty()) && (newMasks == null || newMasks.isEmpty())
                            && mNewIndicator != null) {
                        mNewIndicator.setVisibility(View.GONE);
                    }
                }
            }

            // removeNewItem comes from the base class, and a true result hides the indicator.
            if (removeNewItem(id)) {
                if (mNewIndicator != null) {
                    mNewIndicator.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Applies or clears the overlay and swaps the menu button icon. For a real mask, the eye
     * positions are scaled by the bitmap's width and height and sent with the animation rows,
     * columns and frame count.
     */
    private void changeMask(MaskMenu.MaskItem item) {
        mMaskId = item.mId;
        if (mMaskId == MaskMenu.MASK_NONE) {
            mFilterRenderer.clearMask();
            if (mPreviewCallbackProcessor != null) {
                mPreviewCallbackProcessor.stop();
            }
            mMaskButton.setImageResource(R.drawable.ic_mask_default);
        } else {
            Bitmap maskBitmap = item.getBitmap(mContext);
            mFilterRenderer.changeMask(maskBitmap, item.mMaskAniRow, item.mMaskAniCol, item.mMaskAniCount,
                    item.getLeftEyeX(maskBitmap.getWidth()), item.getRightEyeX(maskBitmap.getWidth()), item.getEyeY(maskBitmap.getHeight()));

            if (mPreviewCallbackProcessor != null) {
                mPreviewCallbackProcessor.start();
            }

            mMaskButton.setImageResource(R.drawable.ic_mask_on);
        }

        // The listener always gets false first and then true only for a real mask. Switching masks
        // therefore restarts frame delivery, and choosing none leaves it off.
        if (mOnMaskControllerListener != null) {
            mOnMaskControllerListener.startPreviewCallback(false);

            if (mMaskId != MaskMenu.MASK_NONE) {
                mOnMaskControllerListener.startPreviewCallback(true);
            }
        }
    }

    /**
     * Sets the orientation before each frame is handed over, so every frame is processed with the
     * current rotation.
     */
    public void onPreviewFrame(byte[] data, int orientation) {
        if (mPreviewCallbackProcessor != null) {
            mPreviewCallbackProcessor.setOrientation(orientation);
            mPreviewCallbackProcessor.onPreviewFrame(data);
        }
    }

    @Override
    public void onFaceDetected(J_FaceDetectorInfo info) {
        // A null result is dropped and the renderer is not updated.
        if (info == null) return;
        mFilterRenderer.setFaceInfo(info);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            // Tapping the tab that is already selected does nothing, so the items are rebuilt only
            // on a real switch.
            int btnId = button.getId();
            if (btnId == R.id.btn_add_hashtag) {
                Intent intent = new Intent(mContext, HashTagListActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the activity start even when mContext is not an
                // Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else if (btnId == R.id.btn_mask_none) {
                // Index -1 and MASK_NONE stand for no item, and clearSelection then removes any
                // highlight.
                selectItem(-1, MaskMenu.MASK_NONE, false);
                clearSelection();
            } else if (btnId == R.id.tab_mask) {
                if (!mMaskTab.isSelected()) {
                    updateTabButtons(btnId);
                    updateItems();
                }
            } else if (btnId == R.id.tab_hashtag) {
                if (!mHashtagTab.isSelected()) {
                    updateTabButtons(btnId);
                    updateItems();
                }
            }
        }
    };

    /**
     * Keeps exactly one tab selected and shows the add-hashtag button only on the hashtag tab. An
     * unknown id changes nothing.
     */
    private void updateTabButtons(int selectedTabId) {
        if (selectedTabId == R.id.tab_mask) {
            mMaskTab.setSelected(true);
            mHashtagTab.setSelected(false);
            mHashtagAddButton.setVisibility(View.GONE);
        } else if (selectedTabId == R.id.tab_hashtag) {
            mMaskTab.setSelected(false);
            mHashtagTab.setSelected(true);
            mHashtagAddButton.setVisibility(View.VISIBLE);
        }
    }

    // Mask ids lie in 1..9999, hashtag ids start at 10000; 0 means no mask.
    private boolean isMaskId(int id) {
        return id > MaskMenu.MASK_NONE && id < MaskMenu.HASHTAG_START_INDEX;
    }

    /**
     * Any id at or above HASHTAG_START_INDEX counts as a hashtag; there is no upper bound.
     */
    public boolean isHashtagId(int id) {
        return id >= MaskMenu.HASHTAG_START_INDEX;
    }

    /**
     * The host implements this to switch camera preview frame callbacks on or off as masks are
     * applied or cleared.
     */
    public interface OnMaskControllerListener {
        void startPreviewCallback(boolean start);
    }
}
