/*
 * Fills the share bar of the camera sub menu and launches sharing when an entry is tapped. On
 * construction it loads the saved order of share targets and keeps only targets whose share intent
 * resolves on the device. It puts up to four of them on fixed buttons and passes any overflow to a
 * sub menu container. A tap fetches the image URI from the registered listener, starts the
 * matching intent, then moves that target to the front of the stored order.
 */
package com.android.jcam.submenu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.jcam.ui.ImageMenuView;
import com.android.jcam.ui.SubMenuContainer;
import com.milevex.macaron.R;
import com.milevex.macaron.submenu.ImageMenuItem;

import java.util.ArrayList;

public class SnsController extends SubMenuController
        implements SubMenuListener.OnSubMenuListener, ImageMenuView.OnMenuClickedListener {
    private static final String TAG = "SnsController";
    /**
     * The shared static array from SnsMenu. It is cloned before any in-place reordering so the
     * static order itself never changes.
     */
    private static final ImageMenuItem[] MENU_ITEMS = SnsMenu.ITEMS;

    private SubMenuContainer mSnsContainer;
    /**
     * Every known target in priority order, installed or not, so the saved order always lists each
     * id. It is rebuilt in buildSnsItems and reordered after each share.
     */
    private ImageMenuItem[] mItems = null;
    /**
     * Must be set before anything can be shared; with no listener, taps on share targets only log
     * an error.
     */
    protected SubMenuListener.OnShareIntentListener mListener;

    public void setOnShareIntentListener(SubMenuListener.OnShareIntentListener l) {
        mListener = l;
    }

    public SnsController(Activity activity, View rootView) {
        super(activity, rootView);
        // The buttons are filled during construction, so the installed-app check runs once per
        // controller.
        initUI();
    }

    private void initUI() {
        // The container is looked up only once. Registering this controller routes overflow
        // selections into onMenuChanged.
        if (mSnsContainer == null) {
            mSnsContainer = (SubMenuContainer) mRootView.findViewById(R.id.sns_container);
            mSnsContainer.setOnSubMenuChangedListener(this);
        }
        buildSnsItems();

        View view = getSubMenuLayout().findViewById(com.android.camera2.R.id.btn_submenu_close);
        // Registers the close button from the sns sub menu layout with the base class as a
        // trigger, passing null for the other view.
        setShowMenuTrigger(null, view);
    }

    private ImageMenuView setItemToView(int viewId, ImageMenuItem item) {
        // When the id is not in the root view, this returns null and changes nothing.
        ImageMenuView menuView = (ImageMenuView) mRootView.findViewById(viewId);
        if (menuView != null) {
            menuView.setItem(item);
            menuView.updateIcon();
            menuView.setOnMenuClickedListener(this);
            menuView.setVisibility(View.VISIBLE);
        }
        return menuView;
    }

    private void buildSnsItems() {
        mItems = getSnsListByPriority();

        ArrayList<ImageMenuItem> installedSnss = new ArrayList<>();
        for (ImageMenuItem item : mItems) {
            // Availability is judged by asking the package manager whether a URI-less share intent
            // for this id resolves.
            if (SnsManager.isSnsAvailable(mActivity, item.mId)) {
                installedSnss.add(item);
            }
        }
        // With no target installed, the buttons and the container are left untouched.
        if (installedSnss.isEmpty()) {
            return;
        }

        int count = installedSnss.size();
        ImageMenuItem[] sns_list = new ImageMenuItem[count];
        installedSnss.toArray(sns_list);

        // Buttons take the first entries in priority order. For example, six installed targets put
        // targets 0 to 2 on buttons one to three, the more item on button four, and targets 3 to 5
        // into a three-entry overflow list.
        if (count >= 1) {
            setItemToView(R.id.btn_share1, sns_list[0]);
        }
        if (count >= 2) {
            setItemToView(R.id.btn_share2, sns_list[1]);
        }
        if (count >= 3) {
            setItemToView(R.id.btn_share3, sns_list[2]);
        }

        ImageMenuItem[] extra_list = null;
        // Exactly four targets fit without overflow. With five or more, the fourth button becomes
        // the more item and the fourth target moves into the overflow.
        if (count == 4) {
            setItemToView(R.id.btn_share4, sns_list[3]);
        } else if (count > 4) {
            setItemToView(R.id.btn_share4, SnsMenu.getMoreItem());
            extra_list = new ImageMenuItem[count - 3];
            for (int i = 3; i < count; i++) {
                extra_list[i - 3] = sns_list[i];
            }
        }
        // Receives null whenever four or fewer targets are installed.
        mSnsContainer.buildItems(extra_list);
    }

    private ImageMenuItem[] getSnsListByPriority() {
        ArrayList<Integer> sortedList = SnsManager.getSnsList(mActivity, MENU_ITEMS);
        // A missing list, or one whose length differs from the current menu, resets the stored
        // order to the default.
        if (sortedList == null || sortedList.size() != MENU_ITEMS.length) {
            SnsManager.setSnsList(mActivity, MENU_ITEMS);
            // Returned as a clone because sortbySelectedIndex reorders its argument in place.
            return MENU_ITEMS.clone();
        }
        ImageMenuItem[] resultList = new ImageMenuItem[sortedList.size()];

        for (int i = 0; i < sortedList.size(); i++) {
            int id = sortedList.get(i);
            boolean isFound = false;
            for (int j = 0; j < MENU_ITEMS.length; j++) {
                if (id == MENU_ITEMS[j].mId) {
                    resultList[i] = MENU_ITEMS[j];
                    isFound = true;
                    break;
                }
            }

            // A stored id with no matching item also resets to the default order rather than
            // returning a partial list.
            if (!isFound) {
                Log.e(TAG, "could not find the SNS item for sorting");
                SnsManager.setSnsList(mActivity, MENU_ITEMS);
                return MENU_ITEMS.clone();
            }
        }
        return resultList;
    }

    public void initialize() {
    }

    @Override
    public void onUpdateMenu(ImageMenuView view) {
    }

    @Override
    public void onMenuClicked(ImageMenuView view, ImageMenuItem item) {
        // Button taps take the same path as container changes; the status flag passed along is not
        // read there.
        onMenuChanged(view, item, true);
    }

    @Override
    public void onMenuChanged(ImageMenuView menu, ImageMenuItem item, boolean changedStatus) {
        Log.d(TAG, "onSubMenuChanged()");
        if (item == null) {
            return;
        }

        // 100 is the "more" item that opens the remaining SNS list
        if (item.mId == SnsMenu.SNS_MORE) {
            showSubMenu(true);
            return;
        }

        // The listener can refuse the share before any URI is requested.
        if (mListener == null || !mListener.onReadyToShare()) {
            Log.e(TAG, "failed to ready to share");
            return;
        }

        Uri uri = mListener.getShareUri();
        if (uri == null) {
            Log.e(TAG, "share uri is null");
            return;
        }

        Intent intent = SnsManager.getIntentById(mActivity, item.mId, uri);
        if (intent == null) {
            return;
        }

        // 0 is the generic share item, shown through the system chooser
        if (item.mId == SnsMenu.SNS_SHARE) {
          intent = Intent.createChooser(intent, mActivity.getString(com.android.camera2.R.string.share_as_photo));
        }

        mActivity.startActivity(intent);

        // Runs only after startActivity returns. mItems is reordered in place and saved, but the
        // visible buttons keep their current order until the items are built again.
        int index = getItemIndexById(mItems, item.mId);
        mItems = SnsManager.sortbySelectedIndex(mItems, index);
        SnsManager.setSnsList(mActivity, mItems);
    }

    @Override
    public boolean onFling(View view, MotionEvent e1, MotionEvent e2, float vx, float vy) {
        // Returns false so the fling is not consumed here.
        return false;
    }

    @Override
    protected void onUpdateMenuIcons() {
        if (mSnsContainer != null) {
            mSnsContainer.updateMenuIcons();
        }
    }

    @Override
    protected View getSubMenuLayout() {
        return mRootView.findViewById(R.id.submenu_sns);
    }
}
