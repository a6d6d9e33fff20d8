package com.android.jcam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.android.jcam.submenu.SubMenuListener;
import com.milevex.macaron.submenu.ImageMenuItem;

/**
 * A horizontal, scrolling row of ImageMenuViews, one per item, with one selected at a time.
 */
public class SubMenuContainer extends HorizontalScrollView implements ImageMenuView.OnMenuClickedListener {
    private final LinearLayout mItemsLayout;
    private int mImageMenuLayout;
    private boolean mSelectionStyleAlpha;
    private SubMenuListener.OnSubMenuListener mListener;

    public SubMenuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemsLayout = new LinearLayout(context);
        addView(mItemsLayout);
    }

    /**
     * The layout each entry is inflated from; its root is an ImageMenuView. Without one the
     * entries are plain ImageMenuViews.
     */
    public void setImageMenuLayout(int layoutId) {
        mImageMenuLayout = layoutId;
    }

    public void setOnSubMenuChangedListener(SubMenuListener.OnSubMenuListener listener) {
        mListener = listener;
    }

    /**
     * With the alpha style the entries that are not selected are drawn half transparent.
     */
    public void setSelectionStyleAlpha(boolean alpha) {
        mSelectionStyleAlpha = alpha;
    }

    /**
     * Replaces the entries; null leaves the row empty.
     */
    public void buildItems(ImageMenuItem[] items) {
        mItemsLayout.removeAllViews();
        if (items == null) {
            return;
        }
        for (ImageMenuItem item : items) {
            ImageMenuView view = mImageMenuLayout == 0 ? new ImageMenuView(getContext())
                    : (ImageMenuView) LayoutInflater.from(getContext()).inflate(mImageMenuLayout, mItemsLayout, false);
            view.setItem(item);
            view.updateIcon();
            view.setOnMenuClickedListener(this);
            mItemsLayout.addView(view);
        }
        markSelected(null);
    }

    /**
     * Selects the entry with the item's id and tells the listener (not as a user action).
     * Returns its view, or null when no entry has that id.
     */
    public ImageMenuView selectItem(ImageMenuItem item) {
        for (int i = 0; i < mItemsLayout.getChildCount(); i++) {
            ImageMenuView view = (ImageMenuView) mItemsLayout.getChildAt(i);
            if (item != null && view.getItem().mId == item.mId) {
                markSelected(view);
                if (mListener != null) {
                    mListener.onMenuChanged(view, view.getItem(), false);
                }
                return view;
            }
        }
        return null;
    }

    @Override
    public void onMenuClicked(ImageMenuView view, ImageMenuItem item) {
        // The listener sees the selection as it was before the tap.
        if (mListener != null) {
            mListener.onMenuChanged(view, item, true);
        }
        markSelected(view);
    }

    public void updateMenuIcons() {
        for (int i = 0; i < mItemsLayout.getChildCount(); i++) {
            ((ImageMenuView) mItemsLayout.getChildAt(i)).updateIcon();
        }
    }

    /**
     * Scrolls the row so that the view stands in its middle.
     */
    public void scrollTo(View view) {
        smoothScrollTo(view.getLeft() - (getWidth() - view.getWidth()) / 2, 0);
    }

    private void markSelected(View selected) {
        for (int i = 0; i < mItemsLayout.getChildCount(); i++) {
            View view = mItemsLayout.getChildAt(i);
            view.setSelected(view == selected);
            if (mSelectionStyleAlpha) {
                view.setAlpha(view == selected ? 1.0f : 0.5f);
            }
        }
    }
}
