/*
 * Defines integer ids for share targets and a fixed array of ImageMenuItem entries. Each entry
 * pairs an id with a drawable resource, and every entry after the first also gets a string
 * resource. The "more" entry is built on request and is not part of the array.
 */
package com.android.jcam.submenu;

import com.android.camera2.R;
import com.milevex.macaron.submenu.ImageMenuItem;

public class SnsMenu {
    /**
     * Ids 0 to 11 are contiguous, and ITEMS lists them in the same order, so each id equals its
     * index in ITEMS. Keep the constants and the array in step when adding a target.
     */
    public static final int SNS_SHARE = 0;
    public static final int SNS_FACEBOOK = 1;
    public static final int SNS_INSTAGRAM = 2;
    public static final int SNS_WHATSAPP = 3;

    public static final int SNS_FACEBOOK_MESSENGER = 4;
    public static final int SNS_WECHAT = 5;
    public static final int SNS_QQ = 6;
    public static final int SNS_QQ_I = 7;

    public static final int SNS_QZONE = 8;
    public static final int SNS_SNAPCHAT = 9;
    public static final int SNS_LINE = 10;
    public static final int SNS_KAKAOTALK = 11;

    /**
     * Kept well outside the 0 to 11 range and absent from ITEMS, so getItemById or
     * getItemIndexById over ITEMS with this id finds nothing.
     */
    public static final int SNS_MORE = 100;

    /**
     * The first entry uses the two-argument constructor with no string resource, and its icon
     * comes from the app's own R rather than the library's R.
     */
    public static final ImageMenuItem[] ITEMS = {
        new ImageMenuItem(SNS_SHARE, R.drawable.ic_share_android),
        new ImageMenuItem(SNS_FACEBOOK, com.milevex.macaron.R.drawable.sns_facebook_d, com.milevex.macaron.R.string.sns_facebook),
        new ImageMenuItem(SNS_INSTAGRAM, com.milevex.macaron.R.drawable.sns_instagram_d, com.milevex.macaron.R.string.sns_instagram),
        new ImageMenuItem(SNS_WHATSAPP, com.milevex.macaron.R.drawable.sns_whatapp_d, com.milevex.macaron.R.string.sns_whatsapp),

        new ImageMenuItem(SNS_FACEBOOK_MESSENGER, com.milevex.macaron.R.drawable.sns_facebook_messenger_d, com.milevex.macaron.R.string.sns_facebook_messenger),
        new ImageMenuItem(SNS_WECHAT, com.milevex.macaron.R.drawable.sns_wechat_d, com.milevex.macaron.R.string.sns_wechat),
        new ImageMenuItem(SNS_QQ, com.milevex.macaron.R.drawable.sns_qq_d, com.milevex.macaron.R.string.sns_qq),
        new ImageMenuItem(SNS_QQ_I, com.milevex.macaron.R.drawable.sns_qqi_d, com.milevex.macaron.R.string.sns_qq_i),

        new ImageMenuItem(SNS_QZONE, com.milevex.macaron.R.drawable.sns_qzone_d, com.milevex.macaron.R.string.sns_qzone),
        new ImageMenuItem(SNS_SNAPCHAT, com.milevex.macaron.R.drawable.sns_snapchat_d, com.milevex.macaron.R.string.sns_snapchat),
        new ImageMenuItem(SNS_LINE, com.milevex.macaron.R.drawable.sns_line_d, com.milevex.macaron.R.string.sns_line),
        new ImageMenuItem(SNS_KAKAOTALK, com.milevex.macaron.R.drawable.sns_kakaotalk_d, com.milevex.macaron.R.string.sns_kakaotalk),
    };

    /**
     * Builds a new instance on each call instead of sharing one from ITEMS.
     */
    public static final ImageMenuItem getMoreItem() {
        return new ImageMenuItem(SNS_MORE, com.milevex.macaron.R.drawable.sns_more);
    }
}
