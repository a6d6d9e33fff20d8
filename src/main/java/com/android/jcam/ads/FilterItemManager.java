/*
 * Base for a points-based store that unlocks filter items, wrapping a points backend that
 * subclasses supply through the underscore-prefixed hooks and connect. When a subclass asks for a
 * permission, connecting, opening the offer wall and buying wait until PermissionManager reports
 * it granted; onRequestPermissionResult then connects and resumes an offer-wall request. Point
 * balances are cached from settings at construction and used while not connected. Static helpers
 * record purchased items per filter in settings, and the progress dialog and toasts are posted to
 * the UI thread.
 */
package com.android.jcam.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.camera2.R;
import com.android.jcam.AppSettings;
import com.android.jcam.PermissionManager;

import java.util.HashMap;

public abstract class FilterItemManager
        implements PermissionManager.PermissionResultListener {
    // if you want disable log message, set FALSE
    protected static boolean DEBUG_SHOW_LOG = true;

    public static final String POINT_UNIT = "케익";

    protected static boolean TEST_MODE = false;

    private static final String TAG = "FilterItemManager";

    public static int DEFAULT_ITEM_ID = 0;
    public static int DEFAULT_ITEM_COIN = 0;

    private static int REQUEST_CODE_OPEN_OFFERWALL = 1000;
    private static int REQUEST_CODE_PURCHASE_ITEM = 1001;

    protected Activity mActivity;

    protected ProgressDialog mProgressDialog;

    /**
     * Cached balance read from settings; AppSettings.UNKNOWN_USER_POINT marks that no value is
     * cached yet.
     */
    protected int mRemainingPoint = 0;
    protected int mBonusPoint = 0;

    /**
     * True until connect() has run; getUserPoint answers from the cache while it stays true.
     */
    private boolean needToConnect = true;

    private PermissionManager mPermissionManager;

    protected abstract void _openOfferWall();
    protected abstract void _getUserPoint(OnUserPointListener listener);
    protected abstract void _purchaseItem(int filterId, int coin, int itemId, int currencyType, OnPurchaseItemListener listener);
    protected abstract void connect();

    protected abstract PermissionManager.RequestPermission getRequestPermission();
    protected abstract int getRequestPermissionMessage();

    /**
     * initPermissionManager runs here, so getRequestPermission and getRequestPermissionMessage are
     * called while the object is still being built.
     */
    protected FilterItemManager(Activity activity) {
        mActivity = activity;
        mRemainingPoint = AppSettings.readUserPoint(mActivity);
        mBonusPoint = AppSettings.readBonusUserPoint(mActivity);
        initPermissionManager();
    }

    public void init() {
        debugLog(TAG, "init");

        // With no permission manager there is nothing to wait for, so connect happens at once.
        if(mPermissionManager == null || mPermissionManager.checkSelfPermission()) {
            connect();
            needToConnect = false;
        } else {
            needToConnect = true;
        }
    }

    public void openOfferWall() {
        debugLog(TAG, "openOfferWall");

        if(mPermissionManager == null) {
            _openOfferWall();
        } else {
            // The offer wall opens later, from onRequestPermissionResult, once the permission is
            // granted.
            mPermissionManager.checkRequiredPermissions(REQUEST_CODE_OPEN_OFFERWALL);
        }
    }

    public void getUserPoint(OnUserPointListener listener) {
        debugLog(TAG, "getUserPoint");

        if(needToConnect) {
            debugLog(TAG, "need to connect");
            // When the cache is unknown the listener is not called at all, neither success nor
            // error.
            if(mRemainingPoint != AppSettings.UNKNOWN_USER_POINT) {
                debugLog(TAG, "local remainig point = "+mRemainingPoint);
                // The cached answer carries empty user id and price strings.
                if(listener != null) listener.OnSuccess("", mRemainingPoint, "");
            }
        } else {
            _getUserPoint(listener);
        }
    }

    public void purchaseItem(int filterId, int coin, int itemId, int currencyType, OnPurchaseItemListener listener) {
        debugLog(TAG, "purchaseItem");
        if(mPermissionManager == null || mPermissionManager.checkSelfPermission()) {
            _purchaseItem(filterId, coin, itemId, currencyType, listener);
        } else {
            // onRequestPermissionResult resumes only offer-wall requests, so a purchase needs a
            // new purchaseItem call once granted.
            mPermissionManager.checkRequiredPermissions(REQUEST_CODE_PURCHASE_ITEM);
        }
    }

    public void onStart() {

    }

    public void onStop() {

    }

    private void initPermissionManager() {
        PermissionManager.RequestPermission requested = getRequestPermission();

        if(requested != null) {
            mPermissionManager = new PermissionManager(mActivity, requested, this);
            mPermissionManager.needRationaleMessage(getRequestPermissionMessage());
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, PermissionManager.RequestPermission permission, boolean isGranted) {
        debugLog(TAG, "onRequestPermissionResult, requestCode(" + requestCode + "), isGranted(" + isGranted +")");

        // A denied permission does nothing further.
        if(isGranted) {
            // Connecting first means a resumed offer wall starts against a connected backend.
            if(needToConnect) {
                init();
            }
            if(requestCode == REQUEST_CODE_OPEN_OFFERWALL) {
                _openOfferWall();
            }
        }
    }

    public interface OnUserPointListener {
        void OnSuccess(String userId, int userPoint, String userPrice);
        void OnError(String msg, int code);
    }

    public interface OnPurchaseItemListener {
        void OnSuccess(String uid, String moneyName, int pointTitle, int currencyUnit, String currencyName);
        void OnError(String uid, String msg, int code, int currencyUnit);
        void OnNotEnoughPoint(String uid, String packageName, int currencyUnit);
    }

    public void showProgress(final boolean show) {
        if(mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(show) {
                    // Skips creating a second dialog while one is already on screen; the dialog is
                    // indeterminate and cancelable.
                    if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                        mProgressDialog = ProgressDialog.show(mActivity, null, mActivity.getString(R.string.progress_waiting), true, true);
                    }
                } else {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }
            }
        });
    }

    public static boolean isPerchasedItem(Context context, int filterId, int itemId) {
        // The default item counts as owned without reading settings.
        if(itemId == DEFAULT_ITEM_ID)
            return true;

        HashMap<Integer, Integer> purchased = AppSettings.readPurchasedItems(context);
        if(purchased != null && !purchased.isEmpty()) {
            // The map is keyed by filter id and only the key is checked, so the stored item id
            // plays no part here.
            return purchased.containsKey(filterId);
        }
        return false;
    }

    public static void addPurchasedItem(Context context, int filterId, int itemId) {
        HashMap<Integer, Integer> purchased = AppSettings.readPurchasedItems(context);

        // A repeat purchase is only logged; the put below replaces the stored item id for that
        // filter.
        if (purchased.containsKey(filterId)) {
            Log.e(TAG, "already purchase the item, filter(" + filterId + "), item(" + purchased.get(filterId) + ")");
        }

        purchased.put(filterId, itemId);
        AppSettings.writePurchasedItems(context, purchased);
        updateAllFilterItems(context);
    }

    public static void updateAllFilterItems(Context context) {
    }

    protected void debugLog(String tag, String msg) {
        if(DEBUG_SHOW_LOG)
            Log.d(tag, msg);
    }

    protected void showToast(final int resid, final Object... args) {
        String msg;
        // Without format arguments the plain string is used; otherwise args fill the resource's
        // format placeholders.
        if(args == null || args.length <= 0)
            msg = mActivity.getResources().getString(resid);
        else
            msg = mActivity.getResources().getString(resid, args);
        showToast(msg);
    }

    protected void showToast(final String msg) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
