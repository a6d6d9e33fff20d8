/*
 * Maps share-target ids to Android share intents and persists the user's preferred order of those
 * targets. The order is stored as one string of ids separated by single spaces, written by
 * setSnsList and parsed back by getSnsList. Each per-target intent starts from the same
 * ACTION_SEND JPEG intent and is then restricted to one package or one exact activity.
 * isSnsAvailable asks the package manager whether such an intent resolves on the device.
 */
package com.android.jcam.submenu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.android.jcam.AppSettings;
import com.milevex.macaron.submenu.ImageMenuItem;

import java.util.ArrayList;
import java.util.List;

public class SnsManager {
    private static final String TAG = "SnsManager";

    /**
     * Every intent built here is typed as JPEG, which decides both which activities match in
     * availability checks and what receivers are told to expect.
     */
    private static String SHARE_MIME_TYPE = "image/jpeg";
    private static String SHARE_SUBJECT = "Title of the post !@#$%";
    private static String SHARE_TEXT = "Content to share !@#$%";

    public static ArrayList<Integer> getSnsList(Context context, ImageMenuItem[] items) {
        ArrayList<Integer> sns_list = new ArrayList<Integer>();
        String defaultList = convertItemsToString(items);
        String savedList = AppSettings.readSnsList(context, defaultList);
        // A null or empty stored string yields an empty list, which SnsController treats as a
        // length mismatch and resets.
        if (savedList != null && savedList.length() > 0) {
            // Splits on single spaces to match convertItemsToString. The string "4 0 9" gives [4,
            // 0, 9], while a non-numeric token makes parseInt throw NumberFormatException.
            String[] sns_ids = savedList.split(" ");
            for (int i = 0; i < sns_ids.length; i++) {
                sns_list.add(Integer.parseInt(sns_ids[i]));
            }
        }
        return sns_list;
    }

    public static void setSnsList(Context context, ImageMenuItem[] items) {
        AppSettings.writeSnsList(context, convertItemsToString(items));
    }

    /**
     * Moves the item at index to the front and shifts the items before it back by one, in place;
     * the returned array is the one passed in. For example, [A, B, C, D] with index 2 becomes [C,
     * A, B, D]. Index 0 leaves the array unchanged, and an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static ImageMenuItem[] sortbySelectedIndex(ImageMenuItem[] items, int index) {
        ImageMenuItem selectedItem = items[index];
        for (int i = index; i > 0; i--) {
            items[i] = items[i - 1];
        }
        items[0] = selectedItem;
        return items;
    }

    /**
     * Joins ids with one space between them and none at either end, so [5, 12] gives "5 12" and an
     * empty array gives an empty string.
     */
    private static String convertItemsToString(ImageMenuItem[] items) {
        String result = "";
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                result += " ";
            }
            result += Integer.toString(items[i].mId);
        }
        return result;
    }

    public static boolean isSnsAvailable(Context context, int id) {
        // The intent is built with a null URI because only its resolution is checked. An id
        // without a builder gives a null intent and therefore false.
        return isIntentAvailable(context, getIntentById(context, id, null));
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category,
        // which is what startActivity requires for implicit intents.
        final List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Returns null for any id without a case, so callers must check the result. The URI may be
     * null, which the availability check relies on.
     */
    public static Intent getIntentById(Context context, int snsId, Uri uri) {
        Intent intent = null;
        switch (snsId) {
            // The generic entry returns the base intent with no package, so any app accepting a
            // JPEG send can resolve it; SnsController wraps it in a chooser.
            case SnsMenu.SNS_SHARE:
                intent = getShareIntent(uri);
                break;
            case SnsMenu.SNS_FACEBOOK:
                intent = getFacebookIntent(context, uri);
                break;
            case SnsMenu.SNS_INSTAGRAM:
                intent = getInstagramIntent(uri);
                break;
            case SnsMenu.SNS_WHATSAPP:
                intent = getWhatsAppIntent(uri);
                break;
            case SnsMenu.SNS_FACEBOOK_MESSENGER:
                intent = getFacebookMessengerIntent(uri);
                break;
            case SnsMenu.SNS_WECHAT:
                intent = getWechatIntent(uri);
                break;
            case SnsMenu.SNS_QQ:
                intent = getQqIntent(uri);
                break;
            case SnsMenu.SNS_QQ_I:
                intent = getQqiIntent(uri);
                break;
            case SnsMenu.SNS_QZONE:
                intent = getQzoneIntent(uri);
                break;
            case SnsMenu.SNS_SNAPCHAT:
                intent = getSnapChatIntent(uri);
                break;
            case SnsMenu.SNS_LINE:
                intent = getLineIntent(uri);
                break;
            case SnsMenu.SNS_KAKAOTALK:
                intent = getKakaoTalkIntent(uri);
                break;
            default:
                break;
        }
        return intent;
    }

    public static Intent getFacebookIntent(Context context, Uri uri) {
        final Intent intent = getShareIntent(uri);
        // setPackage keeps the action and type but lets only activities in that one package
        // resolve the intent.
        intent.setPackage("com.facebook.katana");
        return intent;
    }

    public static Intent getFacebookMessengerIntent(Uri uri) {
        final Intent intent = getShareIntent(uri);
        intent.setPackage("com.facebook.orca");
        return intent;
    }

    public static Intent getInstagramIntent(Uri uri) {
        final Intent intent = getShareIntent(uri);
        intent.setPackage("com.instagram.android");
        return intent;
    }

    public static Intent getWhatsAppIntent(Uri uri) {
        final Intent intent = getShareIntent(uri);
        intent.setPackage("com.whatsapp");
        return intent;
    }

    public static Intent getWechatIntent(Uri uri) {
        final Intent intent = getShareIntent(uri);
        // setComponent names one exact activity class, so the intent resolves only while that
        // class exists in the installed package; otherwise isIntentAvailable reports false.
        intent.setComponent(new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        return intent;
    }

    public static Intent getQqIntent(Uri uri) {
        final Intent intent = getShareIntent(uri);
        intent.setComponent(new ComponentName("com.tencent.qqlite",
                "com.tencent.mobileqq.activity.JumpActivity"));
        return intent;
    }

    public static Intent getQqiIntent(Uri uri) {
        final Intent intent = getShareIntent(uri);
        intent.setComponent(new ComponentName("com.tencent.mobileqqi",
                "com.tencent.mobileqq.activity.SplashActivity"));
        return intent;
    }

    /**
     * The builders from here down are private and reachable only through getIntentById.
     */
    private static Intent getQzoneIntent(Uri uri) {
        final Intent intent = getShareIntent(uri);
        intent.setPackage("com.qzone");
        return intent;
    }

    private static Intent getSnapChatIntent(Uri uri) {
        final Intent intent = getShareIntent(uri);
        intent.setPackage("com.snapchat.android");
        return intent;
    }

    private static Intent getLineIntent(Uri uri) {
        final Intent intent = getShareIntent(uri);
        intent.setPackage("jp.naver.line.android");
        return intent;
    }

    private static Intent getKakaoTalkIntent(Uri uri) {
        final Intent intent = getShareIntent(uri);
        intent.setPackage("com.kakao.talk");
        return intent;
    }

    public static Intent getShareIntent(Uri uri) {
        // Shared base for every target. The stream extra carries the image URI, the read grant
        // lets the receiving app open a content URI it does not own, and NEW_TASK starts the
        // receiver in its own task.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(SHARE_MIME_TYPE);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
