package com.android.jcam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.android.jcam.submenu.SubMenuListener;
import com.milevex.macaron.submenu.ImageMenuItem;

import java.util.ArrayList;

/**
 * A horizontal, scrolling row of ImageMenuViews, one per item, with one selected at a time. The
 * row may start with a favorite area: copies of some of the items; a long press on an entry adds
 * its item there, or takes it out when it is there already.
 */
public class SubMenuContainer extends HorizontalScrollView implements ImageMenuView.OnMenuClickedListener {
    private final LinearLayout mItemsLayout;
    private int mImageMenuLayout;
    private boolean mSelectionStyleAlpha;
    private SubMenuListener.OnSubMenuListener mListener;
    private ImageMenuView.OnFavoriteChangedListener mFavoriteListener;
    private int mFavoriteCount;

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
        mFavoriteCount = 0;
        if (items == null) {
            return;
        }
        for (ImageMenuItem item : items) {
            mItemsLayout.addView(createView(item));
        }
        markSelected(null);
    }

    private ImageMenuView createView(ImageMenuItem item) {
        final ImageMenuView view = mImageMenuLayout == 0 ? new ImageMenuView(getContext())
                : (ImageMenuView) LayoutInflater.from(getContext()).inflate(mImageMenuLayout, mItemsLayout, false);
        view.setItem(item);
        view.updateIcon();
        view.setOnMenuClickedListener(this);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return mFavoriteListener != null && mFavoriteListener.onFavoriteChanged(view,
                        !getFavorites().contains(view.getItem().mId), true);
            }
        });
        return view;
    }

    public void setFavoriteChangeListener(ImageMenuView.OnFavoriteChangedListener listener) {
        mFavoriteListener = listener;
    }

    /**
     * Fills the favorite area with copies of the entries with these ids, in this order.
     */
    public void buildFavorites(ArrayList<Integer> ids) {
        for (int id : ids) {
            ImageMenuView view = findView(id, mFavoriteCount);
            if (view != null) {
                addFavoriteItem(view.getItem(), mFavoriteCount);
            }
        }
    }

    public ArrayList<Integer> getFavorites() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < mFavoriteCount; i++) {
            ids.add(((ImageMenuView) mItemsLayout.getChildAt(i)).getItem().mId);
        }
        return ids;
    }

    public int getFavoriteCount() {
        return mFavoriteCount;
    }

    public boolean isInFavoriteArea(ImageMenuView view) {
        return mItemsLayout.indexOfChild(view) < mFavoriteCount;
    }

    /**
     * Puts a copy of the item at this index of the favorite area, or at its end when the index
     * lies beyond it.
     */
    public void addFavoriteItem(ImageMenuItem item, int index) {
        mItemsLayout.addView(createView(item), Math.min(index, mFavoriteCount));
        mFavoriteCount++;
    }

    /**
     * Takes the item out of the favorite area; when its copy was selected, the item's entry in
     * the list is selected instead.
     */
    public void removeFavoriteItem(ImageMenuItem item) {
        for (int i = 0; i < mFavoriteCount; i++) {
            View view = mItemsLayout.getChildAt(i);
            if (((ImageMenuView) view).getItem().mId == item.mId) {
                mItemsLayout.removeViewAt(i);
                mFavoriteCount--;
                if (view.isSelected()) {
                    markSelected(findView(item.mId, mFavoriteCount));
                }
                return;
            }
        }
    }

    /**
     * Marks the entries whose ids are in the list as new; returns how many were marked.
     */
    public int buildNewItems(ArrayList<Integer> ids) {
        int count = 0;
        for (int i = 0; i < mItemsLayout.getChildCount(); i++) {
            ImageMenuView view = (ImageMenuView) mItemsLayout.getChildAt(i);
            if (ids.contains(view.getItem().mId)) {
                view.setNewItemVisible(true);
                count++;
            }
        }
        return count;
    }

    public ImageMenuItem getSelectedItem() {
        View selected = getSelectedView();
        return selected == null ? null : ((ImageMenuView) selected).getItem();
    }

    /**
     * Selects the entry after the selected one as a tap would; at the end of the row the
     * selection stays. Returns the selected view.
     */
    public View selectNext() {
        return selectBy(1);
    }

    public View selectPrevious() {
        return selectBy(-1);
    }

    private View selectBy(int step) {
        View selected = getSelectedView();
        View view = mItemsLayout.getChildAt(selected == null ? 0 : mItemsLayout.indexOfChild(selected) + step);
        if (view == null) {
            return selected;
        }
        onMenuClicked((ImageMenuView) view, ((ImageMenuView) view).getItem());
        return view;
    }

    private View getSelectedView() {
        for (int i = 0; i < mItemsLayout.getChildCount(); i++) {
            if (mItemsLayout.getChildAt(i).isSelected()) {
                return mItemsLayout.getChildAt(i);
            }
        }
        return null;
    }

    private ImageMenuView findView(int id, int from) {
        for (int i = from; i < mItemsLayout.getChildCount(); i++) {
            ImageMenuView view = (ImageMenuView) mItemsLayout.getChildAt(i);
            if (view.getItem().mId == id) {
                return view;
            }
        }
        return null;
    }

    public ImageMenuView selectItem(ImageMenuItem item) {
        return selectItem(item, false);
    }

    /**
     * Selects the entry with the item's id, its copy in the favorite area when favorite is set and
     * there is one, and tells the listener (not as a user action). Returns its view, or null when
     * no entry has that id.
     */
    public ImageMenuView selectItem(ImageMenuItem item, boolean favorite) {
        if (item != null) {
            ImageMenuView view = favorite ? findView(item.mId, 0) : null;
            if (view == null) {
                view = findView(item.mId, mFavoriteCount);
            }
            if (view != null) {
                markSelected(view);
                if (mListener != null) {
                    mListener.onMenuChanged(view, view.getItem(), false);
                }
            }
            return view;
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

    public void unselectAll() {
        markSelected(null);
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
