package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging, an outside push service that no registry serves here:
 * getToken completes with a registration token made on this device once per process. No push
 * message ever arrives.
 */
public class FirebaseMessaging {
    private static FirebaseMessaging sInstance;
    private final String mToken = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(mToken);
    }
}
