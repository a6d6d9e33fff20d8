/*
 * Resolves the app's user id at startup and keeps it in static fields. init reads a saved id and a
 * Korean-user flag from settings; when no id is saved, it fetches the advertising id on a
 * background thread, falls back to a random UUID and saves the result. Until that task finishes,
 * getUserId returns null or empty, which userIdIsNotReady reports.
 */
package com.android.jcam.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.jcam.AppSettings;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.milevex.macaron.utils.AppUtil;

import java.util.UUID;

public class AppAccount {
    private static final String TAG = "AppAccount";
    public static final boolean TEST_MODE = false;


    private static String USER_ID;
    private static final String TEST_USER_ID = "test_user_id";

    /**
     * Starts true; init overwrites it from settings, and on a first run again from
     * AppUtil.isKorean.
     */
    private static boolean KOREAN_USER = true;

    public static void init(Context context) {
        final Context finalContext = context;

        if(TEST_MODE) {
            USER_ID = TEST_USER_ID;
        } else {
            USER_ID = AppSettings.readUserId(context);
            KOREAN_USER = AppSettings.readUserKorean(context);
            if(userIdIsNotReady()) {
                Log.e(TAG, "prepare to start application");
                // onPostExecute runs on the main thread, so the static id is assigned there rather
                // than from the worker.
                new AsyncTask<Void, Void, String>(){
                    @Override
                    protected String doInBackground(Void... voids) {
                        AdvertisingIdClient.Info adInfo = null;
                        try {
                            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(finalContext);
                        } catch (GooglePlayServicesNotAvailableException e) {
                            e.printStackTrace();
                        } catch (GooglePlayServicesRepairableException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String userId = null;
                        // Any lookup failure leaves adInfo null, the getId call then throws and is
                        // caught, and null is returned.
                        try {
                            userId = adInfo.getId();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return userId;
                    }

                    @Override
                    protected void onPostExecute(String id) {
                        USER_ID = id;
                        if(userIdIsNotReady()) {
                            // A missing or empty advertising id is replaced by a random UUID, so
                            // the saved value is never empty.
                            USER_ID = UUID.randomUUID().toString();
                        }
                        AppSettings.writeUserId(finalContext, USER_ID);
                    }
                }.execute();

                KOREAN_USER = AppUtil.isKorean(context);
            }
        }
        // On a first run this logs before the background task completes, so it shows the unset
        // value.
        Log.d(TAG, "user id = "+USER_ID);
    }

    public static boolean userIdIsNotReady() {
        return (USER_ID == null || USER_ID.isEmpty());
    }

    public static String getUserId() {
        return USER_ID;
    }
}
