/*
 * Shows a logo picker submenu and stamps the chosen logo onto bitmaps. The constructor builds the
 * picker once from LogoMenu.ITEMS and wires its open and close views. initialize() then reads the
 * saved index from AppSettings and selects and scrolls to that entry. A selection reported by the
 * container reaches onMenuChanged, which saves the entry's index and passes its drawable id to the
 * listener. The static drawLogo reads the same saved index, so it draws the last pick in the
 * bottom-right corner, scaled to the shorter image side.
 */
package com.android.jcam.submenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.jcam.AppSettings;
import com.android.jcam.ui.ImageMenuView;
import com.android.jcam.ui.SubMenuContainer;
import com.milevex.macaron.R;
import com.milevex.macaron.submenu.ImageMenuItem;

public class LogoController extends SubMenuController implements SubMenuListener.OnSubMenuListener {
    private static final String TAG = "LogoController";

    /**
     * Each entry's id equals its position in this array, so a saved index and an id lookup reach
     * the same entry.
     */
    private static final ImageMenuItem[] MENU_ITEMS = LogoMenu.ITEMS;

    /**
     * Reference size for the shorter image side: logos are scaled by shorter side / 950, so on an
     * image whose shorter side is 1900 pixels a logo is drawn at twice its intrinsic size.
     */
    public static int LOGO_FRACTION_WIDTH = 950;
    /**
     * Margin as a fraction of image width, applied to both the right and the bottom edge.
     */
    public static float LOGO_MARGIN_RATIO = 0.02f;

    protected SubMenuListener.OnLogoChangedListener mListener;

    private SubMenuContainer mLogoContainer;

    private ImageMenuItem mSelectedItem;

    public void setLogoChangedListener(SubMenuListener.OnLogoChangedListener listener) {
        this.mListener = listener;
    }

    public LogoController(Activity activity, View mainLayout) {
        super(activity, mainLayout);

        initUI();
    }

    private void initUI() {
        // Guarded so the container is built and its listener set only once.
        if (mLogoContainer == null) {
            mLogoContainer = (SubMenuContainer) mRootView.findViewById(R.id.logo_container);
            mLogoContainer.setImageMenuLayout(R.layout.image_menu_logo);
            mLogoContainer.setOnSubMenuChangedListener(this);
            mLogoContainer.setSelectionStyleAlpha(true);
            mLogoContainer.buildItems(MENU_ITEMS);

            setShowMenuTrigger(mRootView.findViewById(R.id.photo_logo),
                    getSubMenuLayout().findViewById(com.android.camera2.R.id.btn_submenu_close));
        }
    }

    public void initialize() {
        int logoIndex = AppSettings.readLogoIndex(mActivity);
        // The stored index is used directly as an array position, so it must lie between 0 and 25.
        ImageMenuView selected = mLogoContainer.selectItem(MENU_ITEMS[logoIndex]);
        scrollTo(mLogoContainer, selected);
    }

    @Override
    protected View getSubMenuLayout() {
        return mRootView.findViewById(R.id.submenu_logo);
    }

    /**
     * Returns null when the logo setting is off; otherwise returns the logo rectangle, even for
     * the entry with id LOGO_NONE, which is measured but not drawn. Drawing goes through a Canvas
     * on b, so b must be mutable.
     */
    public static Rect drawLogo(Context context, Bitmap b) {
        boolean isLogoEnabled = AppSettings.getBoolean(context, "app_pref_settings_logo_key");
        if (isLogoEnabled == false) {
            return null;
        }

        int currentLogoIndex = AppSettings.readLogoIndex(context);

        Resources res = context.getResources();
        Drawable drawable = res.getDrawable(MENU_ITEMS[currentLogoIndex].mResId);
        int stampRatioWidth = b.getWidth();
        int stampRatioHeight = b.getHeight();
        int stampWidth = drawable.getIntrinsicWidth();
        int stampHeight = drawable.getIntrinsicHeight();
        Rect r = getLogoRect(stampRatioWidth, stampRatioHeight, stampWidth, stampHeight);

        if (MENU_ITEMS[currentLogoIndex].mId != LogoMenu.LOGO_NONE) {
            drawable.setBounds(r);
            Canvas c = new Canvas(b);
            drawable.draw(c);
        }

        return r;
    }

    public static Rect getLogoRect(int imageWidth, int imageHeight, int logoWidth, int logoHeight) {
        Rect bg = new Rect(0, 0, imageWidth, imageHeight);
        return getLogoRect(bg, logoWidth, logoHeight);
    }

    /**
     * Worked example: a 4000x3000 image and a 200x100 logo give ratio 3000/950 ≈ 3.158, size
     * 631x315 and margin 80, so the rectangle runs from (3289, 2605) to (3920, 2920).
     */
    public static Rect getLogoRect(Rect bg, int logoWidth, int logoHeight) {
        float logoRatio = ((float)Math.min(bg.width(), bg.height())) / LOGO_FRACTION_WIDTH;

        int margin = (int) (bg.width()*LOGO_MARGIN_RATIO);
        int imgWidth = (int)(logoWidth  * logoRatio);
        int imgHeight = (int)(logoHeight * logoRatio);

        // Anchor the scaled logo to the bottom-right corner, then shift it up and left by the same
        // margin on both axes.
        Rect r = new Rect(bg.right - imgWidth, bg.bottom - imgHeight, bg.right, bg.bottom);
        r.offset(-1 *margin, -1 * margin);

        return r;
    }

    @Override
    public void onMenuChanged(ImageMenuView item, ImageMenuItem selectedItem, boolean userAction) {
        if (selectedItem == null) {
            return;
        }
        mSelectedItem = selectedItem;

        ImageView imageLogo = (ImageView) mRootView.findViewById(R.id.photo_logo);
        if (selectedItem.mId == LogoMenu.LOGO_NONE) {
            imageLogo.setImageResource(selectedItem.mResId);
        } else {
            imageLogo.setImageDrawable(null);
        }

        // The index is found by id and saved, so drawLogo and initialize pick the same entry next
        // time.
        final int index = getItemIndexById(MENU_ITEMS, selectedItem.mId);
        AppSettings.writeLogoIndex(mActivity, index);

        if (mListener != null) {
            mListener.onLogoChanged(mSelectedItem.mResId);
        }
    }

    @Override
    protected void onUpdateMenuIcons() {
        if (mLogoContainer != null) {
            mLogoContainer.updateMenuIcons();
        }
    }


    @Override
    public boolean onFling(View view, MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onUpdateMenu(ImageMenuView item) {
    }
}
