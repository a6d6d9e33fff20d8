/*
 * Static helpers that add push-related fields to a request JSON object and return that same
 * object, so calls can be nested. putPushMetadata runs putPushInfo first and then putPushSettings
 * on the result.
 */
package com.galdetor.message.model;

import android.content.Context;

import com.galdetor.core.util.JsonCodec;
import com.galdetor.core.util.Logger;
import com.galdetor.message.prefs.PushPrefs;

import org.json.JSONObject;

public class MessageRequestParams {

    public static JSONObject addFetchFlag(Context context, JSONObject root) {
        return JsonCodec.put(root, "fetch", "1");
    }

    public static JSONObject putPushSettings(Context context, JSONObject root) {
        try {
            boolean hasInfo = PushPrefs.hasPushAgreeInfo(context);
            boolean hasAd = PushPrefs.hasPushAgreeAd(context);
            boolean hasNight = PushPrefs.hasPushAgreeNight(context);
            // The "pushAgree" object is added only when at least one consent value is stored, and
            // each key inside it appears only if its own value exists; for example, only an ad
            // value stored gives {"pushAgree":{"ad":...}}.
            if (hasInfo || hasAd || hasNight) {
                JSONObject pushAgree = new JSONObject();
                root.put("pushAgree", pushAgree);

                if (hasInfo) {
                    pushAgree.put("info", PushPrefs.getPushAgreeInfo(context));
                }
                if (hasAd) {
                    pushAgree.put("ad", PushPrefs.getPushAgreeAd(context));
                }
                if (hasNight) {
                    pushAgree.put("night", PushPrefs.getPushAgreeNight(context));
                }
            }
        } catch (Exception e) {
            // A JSON failure is logged, and root is returned with whatever had already been
            // written.
            Logger.exception(e);
        }
        return root;
    }

    public static JSONObject putPushInfo(Context context, JSONObject root) {
        String fcmToken = PushPrefs.getFcmToken(context);
        // The "fcmToken" key is left out entirely when no token is stored.
        if (fcmToken != null) {
            JsonCodec.put(root, "fcmToken", fcmToken);
        }
        return root;
    }

    public static JSONObject putPushMetadata(Context context, JSONObject root) {
        return putPushSettings(context, putPushInfo(context, root));
    }
}
