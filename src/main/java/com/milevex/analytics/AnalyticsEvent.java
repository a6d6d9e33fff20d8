/*
 * Sends named analytics events to two backends at once, Firebase Analytics and SphereAnalytics.
 * configure sets up the SphereAnalytics SDK and in-app messages for the Application. When no FCM
 * token is stored yet, it also fetches one asynchronously and hands it to SpherePushMessage. Each
 * event is an AnalyticsEvent made by get or the constructor. Chained setParam calls write every
 * parameter into both a ParamBuilder and a Bundle, and send or sendNullParam delivers it. Screen
 * tracking goes only to Firebase, while user properties go to both backends.
 */
package com.milevex.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.galdetor.analytics.ParamBuilder;
import com.galdetor.analytics.SphereAnalytics;
import com.galdetor.message.SphereInAppMessage;
import com.galdetor.message.SpherePushMessage;

public class AnalyticsEvent {
    private static final String SPHERE_SDK_APPKEY = "YOUR_SPHERE_APP_KEY";
    /**
     * Compile-time switches: SPHERE_DEBUG is the SDK log flag applied in configure, and
     * FIREBASE_ENABLED gates both the token fetch and the Firebase half of send.
     */
    private static final boolean SPHERE_DEBUG = true;
    private static final boolean FIREBASE_ENABLED = true;

    /**
     * The log flag is applied before SphereAnalytics.configure runs, and in-app messages start
     * after it. The token request is made only while FIREBASE_ENABLED is on and SpherePushMessage
     * reports no stored token.
     */
    static public void configure(Application application) {
        SphereAnalytics.enableLog(SPHERE_DEBUG);
        SphereAnalytics.configure(application, SPHERE_SDK_APPKEY);
        SphereInAppMessage.start();
        if (FIREBASE_ENABLED &&SpherePushMessage.hasFcmToken() == false) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // On failure the error is only logged and nothing is stored, so a later
                    // configure call fetches again for as long as hasFcmToken() still returns
                    // false.
                    if (!task.isSuccessful()) {
                        Log.w("Firebase", "Fetching FCM registration token failed", task.getException());
                        return;
                    }
                    String token = task.getResult();
                    SpherePushMessage.setFcmToken(token);
                }
            });
        }

    }

    /**
     * Same as the constructor: each call builds a fresh event with empty parameters, so parameters
     * never carry over from one event to another.
     */
    static public AnalyticsEvent get(Context context, String eventName) {
        return new AnalyticsEvent(context, eventName);
    }

    private static final String TAG = "AnalyticsEvent";

    // Firebase Event 와 Parameter 명명규칙에 맞게
    // 대문자로 시작하고, 첫단어의 명사+동사는 띄어쓰기 없이
    // SCREEN_ 과 같이 언더바는 사용 가능
    // ------------------------- Event -------------------------------

    public static class Event {
        /**
         * Event names are passed unchanged as mEventName to both backends, so changing a value
         * changes the name both of them receive.
         */
        public static final String SCREEN_GALLERY = "Screen_Gallery";
        public static final String SCREEN_VIDEO = "Screen_Video";
        public static final String SCREEN_CAMERA = "Screen_Camera";
        public static final String CAPTURE = "Capture";
        public static final String RECORDING = "Recording";
        public static final String HOMEAD_IMP = "HomeAD_IMP";
        public static final String HOMEAD_CLICK = "HomeAD_Click";
        public static final String GALLERYAD_IMP = "GalleryAD_IMP";
        public static final String GALLERYAD_CLICK = "GalleryAD_Click";
        public static final String START_CAMERA_ON = "StartCameraOn";
        public static final String MACARONCAM_CLICK = "MacaronCam_Click";
        public static final String MACARONGALLERY_CLICK = "MacaronGallery_Click";
        public static final String MACARONVIDEO_CLICK = "MacaronVideo_Click";
        public static final String MACARONEDIT_CLICK = "MacaronEdit_Click";
        public static final String MACARONSELFIE_CLICK = "MacaronSelfie_Click";
        public static final String EDIT_CROP_CLICK = "EditCrop_Click";
        public static final String EDIT_CROP_DONE = "EditCrop_Done";
        public static final String EDIT_ROTATION_CLICK = "EditRotation_Click";
        public static final String EDIT_ADJUST_CLICK = "EditAdjust_Click";
        public static final String EDIT_BEAUTY_CLICK = "EditBeauty_Click";
        public static final String EDIT_DRAWING_CLICK = "EditDrawing_Click";
        public static final String SETTING_CLICK = "Setting_Click";
        public static final String END_AD_IMP = "EndAD_IMP";
        public static final String END_AD_CLICK = "EndAD_Click";
        public static final String END_AD_Close = "EndAD_Close";
        public static final String DDAY_MENU_CLICK = "DdayMenu_Click";
    }

    // ------------------------- Param -------------------------------

    public static class Param {
        /**
         * Parameter keys for setParam; the same key string goes into both the ParamBuilder and the
         * Bundle.
         */
        public static final String SCREEN_RATIO = "ScreenRatio";
        public static final String CROP_RATIO = "CropRatio";
        public static final String CROP_SIZE = "CropSize";
        public static final String FILTER = "Filter";
        public static final String BEAUTY_VALUE = "BeautyValue";
        public static final String ADS = "ADPlatform";
        public static final String AD_TITLE = "ADTitle";
        public static final String DESCRIPTION = "Description";
        public static final String SHUTTER_MUTE_ON = "ShutterMuteOn";
        public static final String AFTER_CAPTURE_ON = "AfterCaptureOn";
        public static final String CAMERA_FRONT = "CameraFront";
        public static final String DDAY_ON = "DdayOn";
    }

    /**
     * Shared parameter value for use with setParam.
     */
    public static class Value {
        public static final String DEFAULT_AD = "Default AD";
    }
    /**
     * Key for setUserProperty, which sets it on both backends.
     */
    public static class UserProperty {
        public static final String MARKET = "Market";
    }

    /**
     * mParamBuilder and mBundle hold the same keys and values because every setParam writes to
     * both; send gives the builder to SphereAnalytics and the Bundle to Firebase.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private String mEventName;
    private ParamBuilder mParamBuilder;
    private Bundle mBundle;

    /**
     * Sends this event without its parameters while keeping them: both holders are set aside, send
     * runs with null holders, and the saved holders are put back so a later send still carries
     * them.
     */
    public void sendNullParam() {
        // 파라미터 없이 보낼때에
        // 파라미터가 있으면 파라미터가 붙어서 가게 됨
        ParamBuilder backupParam = mParamBuilder;
        Bundle backupBundle = mBundle;

        this.mParamBuilder = null;
        this.mBundle = null;
        send();

        this.mParamBuilder = backupParam;
        this.mBundle = backupBundle;
    }

    /**
     * May be called more than once on one event, and each call logs the current parameters again.
     * Only the Firebase call depends on FIREBASE_ENABLED; SphereAnalytics receives every send.
     */
    public void send() {
        if(FIREBASE_ENABLED) {
            mFirebaseAnalytics.logEvent(mEventName, mBundle);
        }
        SphereAnalytics.logEvent(mEventName, mParamBuilder);
    }

    /**
     * Starts with empty parameter holders, so a send with no setParam calls goes out with an empty
     * parameter set.
     */
    public AnalyticsEvent(final Context context, final String eventName) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mEventName = eventName;
        mParamBuilder = new ParamBuilder();
        mBundle = new Bundle();
    }

    /**
     * Setting a key again replaces its Bundle entry. Returns this so calls chain, e.g. get(ctx,
     * Event.CAPTURE).setParam(Param.FILTER, name).send().
     */
    public AnalyticsEvent setParam(final String key, final String value) {
        mParamBuilder.setParam(key, value);
        mBundle.putString(key, value);
        return this;
    }

    /**
     * Long variant; the Bundle entry under the key is replaced even if it held another type.
     */
    public AnalyticsEvent setParam(final String key, final long value) {
        mParamBuilder.setParam(key, value);
        mBundle.putLong(key, value);
        return this;
    }

    /**
     * Double variant, same replacement rule as the long one.
     */
    public AnalyticsEvent setParam(final String key, final double value) {
        mParamBuilder.setParam(key, value);
        mBundle.putDouble(key, value);
        return this;
    }

    /**
     * Shortcut that passes a null screen class.
     */
    public static void setCurrentScreen(Activity activity, String screen) {
        setCurrentScreen(activity, screen, null);
    }

    /**
     * Reports the screen to Firebase only; SphereAnalytics is not told.
     */
    public static void setCurrentScreen(Activity activity,
                                        String screen,
                                        String screenClass) {
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screen, screenClass);
    }

    /**
     * Unlike setCurrentScreen, this sets the property on both backends, e.g. with key
     * UserProperty.MARKET.
     */
    public static void setUserProperty(Context context,
                                       String key,
                                       String value) {
        FirebaseAnalytics.getInstance(context).setUserProperty(key, value);
        SphereAnalytics.setUserProperty(key, value);
    }
}
