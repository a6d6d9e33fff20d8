/*
 * Sends app events to the rat Tracker as custom tags carrying small JSON payloads, after init or
 * _init has set up the Sphere SDK and that Tracker. init also registers an
 * ApplicationLifecycleHandler for both activity lifecycle and component callbacks on the
 * Application. Every send method except sendAdbrixFirstTimeEvent checks mIsInitialized first; when
 * it is false, the method only logs the event as an error and drops it. A null argument leaves its
 * key out of the payload.
 */
package com.milevex.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.igaworks.adbrix.IgawAdbrix;
import com.mocoplex.rat.Tracker;
import com.selnovex.sphere.Sphere;

import org.json.JSONException;
import org.json.JSONObject;

public class TandEvent {

    public static final boolean ENABLE_TAND_EVENT = true;

    private static final String TAG = "TandEvent";

    /**
     * Set once the Tracker is initialized and never cleared here, so later _init calls skip
     * Tracker setup.
     */
    private static boolean mIsInitialized = false;

    // EVENT
    public static final String MAIN_MACARONCAM = "MacaronCam";
    public static final String MAIN_MACARON_ALBUM = "MacaronAlbum";
    public static final String MAIN_MACARON_VIDEO= "MacaronVideo";
    public static final String MAIN_MACARON_EDIT= "MacaronEdit";

    public static final String EVENT_MAIN_TOUCH = "MAIN_TOUCH";
    public static final String EVENT_EDIT = "EDIT";
    public static final String EVENT_SHARE = "SHARE";
    public static final String EVENT_RECORDING = "RECORDING";
    public static final String EVENT_CAPTURE = "CAPTURE";
    public static final String EVENT_INSTALL_REFERRER = "INSTALL_REFERRER";
    public static final String EVENT_INSTALL = "INSTALL";
    public static final String EVENT_ISOPEN = "ISOPEN";
    public static final String EVENT_EXIT = "EXIT";

    // EVENT_KEY_SHARE_VALUE
    public static final String EVENT_VALUE_SHARE_CHOOSE = "choose";

    // EVENT KEY
    public static final String EVENT_KEY_MAIN_MENU = "main_menu";
    public static final String EVENT_KEY_TARGET = "target";
    public static final String EVENT_KEY_REFERRER = "referrer";
    public static final String EVENT_KEY_STORE = "store";

    public static void init(Application application) {
        Context context = application.getApplicationContext();
        _init(context);

        ApplicationLifecycleHandler handler = new ApplicationLifecycleHandler();
        application.registerActivityLifecycleCallbacks(handler);
        application.registerComponentCallbacks(handler);
    }

    /**
     * Sphere is configured and initialized on every call, with logging and test mode off; only the
     * Tracker setup below is guarded to run once.
     */
    public static void _init(Context context) {
        Log.d("TandEvent", "init");

        Sphere.enableLog(false);
        Sphere.setTestMode(false);
        Sphere.initialize(context);

        if(mIsInitialized) {
            return;
        }

        Tracker.getInstance().init(context);

        mIsInitialized = true;
    }

    /**
     * Sends MAIN_TOUCH with the menu under "main_menu", so ("MacaronCam") sends
     * {"main_menu":"MacaronCam"}, while a null menu sends {}.
     */
    public static void sendLauncherEvent(Context context, String mainMenu) {
        if(!mIsInitialized) {
            Log.e(TAG, "sendLauncherEvent, main_menu:" + mainMenu);
            return;
        }

        JSONObject tagObj = new JSONObject();
        try {
            // customTag sits in the same try block, so if put throws a JSONException the stack
            // trace is printed and no event is sent.
            if(mainMenu != null) {
                tagObj.put(EVENT_KEY_MAIN_MENU, mainMenu);
            }

            Tracker.getInstance().customTag(context, EVENT_MAIN_TOUCH, tagObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendInstallReferrerEvent(Context context, String referrer) {
        if(!mIsInitialized) {
            Log.e(TAG, "sendInstallRefererEvent, referrer:" + referrer);
            return;
        }

        JSONObject tagObj = new JSONObject();
        try {
            if(referrer != null) {
                tagObj.put(EVENT_KEY_REFERRER, referrer);
            }

            Tracker.getInstance().customTag(context, EVENT_INSTALL_REFERRER, tagObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The referrer argument goes under the "store" key of an INSTALL event, unlike
     * sendInstallReferrerEvent, which uses "referrer".
     */
    public static void sendInstallEvent(Context context, String referrer) {
        if(!mIsInitialized) {
            Log.e(TAG, "sendInstallEvent, store:" + referrer);
            return;
        }

        JSONObject tagObj = new JSONObject();
        try {
            if(referrer != null) {
                tagObj.put(EVENT_KEY_STORE, referrer);
            }

            Tracker.getInstance().customTag(context, EVENT_INSTALL, tagObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the event with an empty payload; this overload catches any Exception, so a failure
     * inside customTag is printed rather than thrown to the caller.
     */
    public static void sendEvent(Context context,  String eventName) {
        if(!mIsInitialized) {
            Log.e(TAG, "sendEvent, event:" + eventName);
            return;
        }

        JSONObject tagObj = new JSONObject();
        try {
            Tracker.getInstance().customTag(context, eventName, tagObj);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Calls IgawAdbrix directly and skips the mIsInitialized check, so it runs even before init.
     */
    public static void sendAdbrixFirstTimeEvent(String eventName) {
        IgawAdbrix.firstTimeExperience(eventName);
    }

    /**
     * Works like sendLauncherEvent but takes the event name from the caller, for example
     * EVENT_EDIT with MAIN_MACARON_EDIT.
     */
    public static void sendEvent(Context context,  String eventName, String mainMenu) {
        if(!mIsInitialized) {
            Log.e(TAG, "sendEvent, event:" + eventName + ", main_menu:" + mainMenu);
            return;
        }

        JSONObject tagObj = new JSONObject();
        try {
            if(mainMenu != null) {
                tagObj.put(EVENT_KEY_MAIN_MENU, mainMenu);
            }

            Tracker.getInstance().customTag(context, eventName, tagObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * SHARE carries both optional keys, and each null argument is left out on its own, so
     * ("MacaronAlbum", null) sends only main_menu.
     */
    public static void sendShareEvent(Context context, String mainMenu, String target) {
        if(!mIsInitialized) {
            Log.e(TAG, "sendShareEvent, main_menu:" + mainMenu + ", target:" + target);
            return;
        }

        JSONObject tagObj = new JSONObject();
        try {
            if(mainMenu != null) {
                tagObj.put(EVENT_KEY_MAIN_MENU, mainMenu);
            }

            if(target != null) {
                tagObj.put(EVENT_KEY_TARGET, target);
            }

            Tracker.getInstance().customTag(context, EVENT_SHARE, tagObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
