/*
 * Saves the fields of a SessionInfo to a prefs file and reads them back into an object the caller
 * gives. When save is called with withTimestamp false, it writes only the id, the counts and the
 * active flag, and the stored times stay as the last save left them. load always reads every
 * field, so the times come from the last save made with withTimestamp, or are 0 when there was
 * none.
 */
package com.galdetor.analytics.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdetor.analytics.session.SessionTracker;
import com.galdetor.core.prefs.PrefsUtil;

/**
 * Keeps the session between launches.
 */
public class SessionStore {
    private final SharedPreferences mPrefs;

    public SessionStore(Context context) {
        mPrefs = PrefsUtil.getSharedPreferences(context, "com.galdetor.analytics.session");
    }

    public boolean save(SessionTracker.SessionInfo session, boolean withTimestamp) {
        SharedPreferences.Editor editor = mPrefs.edit()
                .putString("id", session.sessionId)
                .putLong("count", session.count)
                .putLong("update_count", session.updateCount)
                .putBoolean("active", session.active);
        if (withTimestamp) {
            editor.putLong("start", session.startTime)
                    .putLong("end", session.endTime)
                    .putLong("engagement", session.engagementTime);
        }
        // commit writes straight away and returns whether the write worked, unlike apply.
        return editor.commit();
    }

    /**
     * False when no session was saved yet.
     */
    public boolean load(SessionTracker.SessionInfo session) {
        // The "id" key marks that a session was saved, and every save writes it.
        if (!mPrefs.contains("id")) {
            return false;
        }
        // The fields are filled into the caller's object in place.
        session.sessionId = mPrefs.getString("id", null);
        session.count = mPrefs.getLong("count", 0);
        session.updateCount = mPrefs.getLong("update_count", 0);
        session.active = mPrefs.getBoolean("active", false);
        session.startTime = mPrefs.getLong("start", 0);
        session.endTime = mPrefs.getLong("end", 0);
        session.engagementTime = mPrefs.getLong("engagement", 0);
        return true;
    }
}
