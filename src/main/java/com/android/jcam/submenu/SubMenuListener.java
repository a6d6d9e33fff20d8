package com.android.jcam.submenu;

import android.net.Uri;
import android.view.View;

import com.android.jcam.ui.ImageMenuView;
import com.milevex.macaron.submenu.ImageMenuItem;

/**
 * The callbacks of the submenus and their containers.
 */
public interface SubMenuListener {
    interface OnSubMenuVisibilityChangedListener {
        void OnSubMenuVisibilityChanged(View subMenu, boolean visibility);
    }

    interface OnLogoChangedListener {
        void onLogoChanged(int logoIndex);
    }

    interface OnShareIntentListener {
        Uri getShareUri();

        /**
         * Prepares what getShareUri then returns; false cancels the share.
         */
        boolean onReadyToShare();
    }

    interface OnSubMenuListener {
        /**
         * userAction is true for a tap, which is reported before the tapped view turns selected,
         * and false for a selection made in code.
         */
        void onMenuChanged(ImageMenuView view, ImageMenuItem item, boolean userAction);

        void onUpdateMenu(ImageMenuView view);
    }

    interface OnFilterChangedListener {
        /**
         * FilterController passes 0 as the last value.
         */
        void onFilterChanged(int filterId, String filterName, int value);

        /**
         * The form FilterSetting calls when its tuning changes the shown filter.
         */
        default void onFilterChanged(int filterId, String filterName) {
            onFilterChanged(filterId, filterName, 0);
        }
    }

    interface OnTakePictureListener {
        void onTakePicture();
    }

    interface OnMaskChangedListener {
        void onMaskChanged(int id, int frameResId, int maskResId, boolean userAction);
    }

    interface OnShowMessageBoxListener {
        /**
         * Shows the message msgRes just above a submenu that is height pixels high.
         */
        void showMessageBox(int msgRes, int height);

        void hideMessageBox();
    }
}
