/*
 * Base for a submenu panel whose layout view and icon refresh come from subclasses. Click triggers
 * call showSubMenu, which makes the layout visible or invisible with an AnimationManager animation
 * and then reports the request to an optional listener. onBackPressed and isVisible read the same
 * layout's visibility, so getSubMenuLayout is the single source of that state. Linear lookups by
 * id over ImageMenuItem arrays serve subclasses that keep their items in such arrays.
 */
package com.android.jcam.submenu;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.android.camera.AnimationManager;
import com.android.camera2.R;
import com.android.jcam.ui.SubMenuContainer;
import com.milevex.macaron.submenu.ImageMenuItem;

public abstract class SubMenuController {
    @SuppressWarnings("unused")
    private static final String TAG = "SubMenuController";
    /**
     * Returned by getItemIndexById when no entry has the requested id.
     */
    protected static final int INVALID_ID = -1;

    protected Activity mActivity;
    protected View mRootView;
    /**
     * Each controller owns its own AnimationManager and uses it for both show and hide animations.
     */
    AnimationManager mAnimationManager = new AnimationManager();

    /**
     * Stays null until setOnSubMenuListener is called, and showSubMenu then skips notification.
     */
    private SubMenuListener.OnSubMenuVisibilityChangedListener mListener;

    public SubMenuController(Activity activity, View rootView) {
        mActivity = activity;
        mRootView = rootView;
    }

    public void setOnSubMenuListener(SubMenuListener.OnSubMenuVisibilityChangedListener listener) {
        mListener = listener;
    }

    /**
     * Looks both ids up in the root view, and an id that is not found leaves that trigger unwired.
     * If both ids name the same view, the second setOnClickListener replaces the first, so that
     * view only hides the menu.
     */
    public void setShowMenuTrigger(int showMenuViewId, int hideMenuViewId) {
        View trigger = mRootView.findViewById(showMenuViewId);
        if (trigger != null) {
            trigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubMenu(true);
                }
            });
        }

        trigger = mRootView.findViewById(hideMenuViewId);
        if (trigger != null) {
            trigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubMenu(false);
                }
            });
        }
    }

    /**
     * Same wiring as the id-based overload, for views already in hand; a null view is skipped.
     */
    public void setShowMenuTrigger(View showMenuTrigger, View hideMenuTrigger) {
        if (showMenuTrigger != null) {
            showMenuTrigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubMenu(true);
                }
            });
        }

        if (hideMenuTrigger != null) {
            hideMenuTrigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubMenu(false);
                }
            });
        }
    }

    /**
     * Searches inside the submenu layout, so getSubMenuLayout must return a non-null view before
     * this is called.
     */
    public void hideCloseButton() {
        View closeBtn = getSubMenuLayout().findViewById(R.id.submenu_close_container);
        if (closeBtn != null) {
            closeBtn.setVisibility(View.GONE);
        }
    }

    public abstract boolean onFling(View view, MotionEvent e1, MotionEvent e2, float vX, float vY);

    /**
     * Consumes the back press only while the menu is showing. Returning false lets the caller
     * handle it otherwise.
     */
    public boolean onBackPressed() {
        if (isVisible()) {
            showSubMenu(false);
            return true;
        }
        return false;
    }

    /**
     * Nothing happens, not even a listener call, when the layout is null. A request matching the
     * current state leaves the view alone.
     */
    protected void showSubMenu(boolean visible) {
        View submenuLayout = getSubMenuLayout();
        if (submenuLayout != null) {
            if (visible) {
                if (submenuLayout.getVisibility() != View.VISIBLE) {
                    // Made visible before the animation starts, so the show animation runs on a
                    // drawn view.
                    submenuLayout.setVisibility(View.VISIBLE);
                    mAnimationManager.startFilterMenuAnimation(submenuLayout, true);
                    // Icons are refreshed only on a real transition to visible, not on repeated
                    // show requests.
                    onUpdateMenuIcons();
                }
            } else {
                if (submenuLayout.getVisibility() == View.VISIBLE) {
                    mAnimationManager.startFilterMenuAnimation(submenuLayout, false);
                    // INVISIBLE rather than GONE keeps the layout's size in its parent, and
                    // isVisible reports false afterwards.
                    submenuLayout.setVisibility(View.INVISIBLE);
                }
            }

            // Called for every request that reaches here, including ones that did not change the
            // visibility.
            if (mListener != null) {
                mListener.OnSubMenuVisibilityChanged(submenuLayout, visible);
            }
        }
    }

    /**
     * The scroll is posted to the view's message queue, so it runs after the current work, such as
     * a pending layout pass, rather than immediately.
     */
    protected void scrollTo(final SubMenuContainer container, final View view) {
        if (view != null && container != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    container.scrollTo(view);
                }
            });
        }
    }

    /**
     * Only VISIBLE counts as showing; INVISIBLE, GONE or a null layout all give false.
     */
    public boolean isVisible() {
        View submenuLayout = getSubMenuLayout();
        return submenuLayout != null && submenuLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the first match, so later entries with a duplicate id are never found. Null entries
     * are skipped, and a null array gives null.
     */
    public ImageMenuItem getItemById(ImageMenuItem[] items, int id) {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                ImageMenuItem item = items[i];
                if (item != null && item.mId == id) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * For example, over SnsMenu.ITEMS, SNS_LINE (10) gives 10, while SNS_MORE (100) gives
     * INVALID_ID (-1).
     */
    public int getItemIndexById(ImageMenuItem[] items, int id) {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                ImageMenuItem item = items[i];
                if (item != null && item.mId == id) {
                    return i;
                }
            }
        }

        return INVALID_ID;
    }

    /**
     * Resolves the name through item.getName with the activity, and gives null when the array is
     * null or no id matches.
     */
    public String getItemNameById(ImageMenuItem[] items, int id) {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                ImageMenuItem item = items[i];
                if (item != null && item.mId == id) {
                    return item.getName(mActivity);
                }
            }
        }

        return null;
    }

    /**
     * showSubMenu and isVisible treat a null result as no menu.
     */
    protected abstract View getSubMenuLayout();

    /**
     * Invoked from showSubMenu each time the menu goes from not visible to visible.
     */
    protected abstract void onUpdateMenuIcons();
}
