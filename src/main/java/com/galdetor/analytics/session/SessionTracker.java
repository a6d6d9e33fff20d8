/*
 * Turns foreground and background transitions into analytics sessions, recording install, update,
 * session and foreground events through the EventRecorder. A single persisted SessionInfo holds
 * the session id plus the start, end and engagement times. beginForegroundSession opens or resumes
 * it, updateForeground and endForegroundSession upload the engaged span, and keepAlive and
 * extendForegroundSession only push the end time forward. A new session id is issued when the gap
 * since the last end reaches the timeout from AttributionManager, when time runs backwards, or
 * when the day changes. The inForeground flag decides which of these calls act.
 */
package com.galdetor.analytics.session;

import android.content.Context;

import com.galdetor.analytics.ParamBuilder;
import com.galdetor.analytics.attribution.AttributionManager;
import com.galdetor.analytics.storage.AnalyticsPrefs;
import com.galdetor.analytics.storage.SessionStore;
import com.galdetor.core.util.AppInfo;
import com.galdetor.core.util.IdGenerator;
import com.galdetor.core.util.Logger;
import com.galdetor.core.util.TimeFormatter;

public class SessionTracker {
    private final Context context;
    private final EventRecorder eventSink;
    /**
     * True until the first resumeOrStart, so the install and update checks run once per tracker
     * instance.
     */
    private boolean firstSession;
    private boolean inForeground;
    private SessionInfo session;

    /**
     * Mutable session state, passed whole to SessionStore for saving and loading.
     */
    public static class SessionInfo {
        public boolean active;
        public long count;
        private final SessionStore store;
        public long endTime;
        public long engagementTime;
        public String sessionId;
        public long startTime;
        /**
         * Incremented for each uploaded segment; neither reset nor assignSessionId clears it.
         */
        public long updateCount;

        private SessionInfo(Context context) {
            this.store = new SessionStore(context);
            this.sessionId = null;
            this.count = 0;
            this.updateCount = 0;
            reset();
        }

        /**
         * A failed save clears the times and the active flag in memory, so later logic treats the
         * session as ended.
         */
        private void saveSession(boolean withTimestamp) {
            if (!this.store.save(this, withTimestamp)) {
                reset();
            }
        }

        private void loadSession() {
            if (!this.store.load(this)) {
                reset();
            }
        }

        /**
         * Keeps sessionId, count and updateCount. With endTime at 0, the next isSessionTimeout
         * sees a huge gap and starts a new session.
         */
        private void reset() {
            this.endTime = 0;
            this.startTime = 0;
            this.engagementTime = 0;
            this.active = false;
        }

        private void persist() {
            saveSession(true);
        }

        /**
         * Engaged time of the current segment, the span since engagementTime was last set.
         * Example: engagement 10,000 and end 25,000 give 15,000; a negative span is logged and
         * reported as 0.
         */
        public long getDuration() {
            long duration = this.endTime - this.engagementTime;
            if (duration < 0) {
                Logger.warn("SessionInfo", "Invalid session duration: " + duration);
                logInfo();
                return 0;
            }
            return duration;
        }

        /**
         * count grows by one for each new id, numbering the sessions kept in this store.
         */
        public void assignSessionId() {
            this.sessionId = IdGenerator.generate();
            this.count++;
        }

        public void logInfo() {
            if (!Logger.isDebugEnabled()) {
                return;
            }
            Logger.debug("SessionInfo", "SESSION:" + this.sessionId + ":" + this.count + ":" + this.updateCount + ":" + this.startTime + ":" + this.endTime + ":" + this.engagementTime + ":" + this.active);
            Logger.debug("SessionInfo", "start:" + TimeFormatter.format(this.startTime) + ", end:" + TimeFormatter.format(this.endTime) + ", eng:" + TimeFormatter.format(this.engagementTime));
        }
    }

    public SessionTracker(EventRecorder eventRecorder) {
        this.firstSession = true;
        this.inForeground = false;
        this.eventSink = eventRecorder;
        this.context = this.eventSink.getContext();
        this.session = new SessionInfo(this.context);
        this.session.loadSession();
        Logger.debug("SessionTracker", "Load Session Info");
        this.session.logInfo();
    }

    private void sendForegroundEvent(Context context, long timestamp) {
        try {
            this.eventSink.recordEvent("#foreground", timestamp, null);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The upload happens after endTime is set and before engagementTime moves, so the payload
     * carries the finished segment; afterwards the next segment starts at endTime.
     */
    private void updateSession(SessionInfo state, long endTime) {
        state.endTime = endTime;
        state.updateCount++;
        this.eventSink.buildAndUploadPayload(state);
        state.engagementTime = endTime;
    }

    private boolean trackInstall(Context context, long timestamp) {
        try {
            long installTime = AnalyticsPrefs.getInstallTime(context);
            // An install time of 0 means none is recorded yet, so this branch runs once per
            // install.
            if (installTime == 0) {
                if (timestamp <= 0) {
                    Logger.warn("SessionTracker", "Invalid install time");
                    // Storing 1 instead of a non-positive time keeps the stored value non-zero, so
                    // the install is not reported again.
                    installTime = 1;
                } else {
                    installTime = timestamp;
                }
                AnalyticsPrefs.setInstallTime(context, installTime);
                // Saving the version here gives trackUpdate its baseline, so a fresh install is
                // not also reported as an update.
                AnalyticsPrefs.setAppVersionCode(context, AppInfo.getVersionCode(context));
                this.eventSink.recordEvent("#appInstall", timestamp, ParamBuilder.builder().setParam("installAppVer", AppInfo.getVersionName(context)).build());
                return true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    private boolean isSessionTimeout(SessionInfo state, long timestamp) {
        long timeout = AttributionManager.getInstance().getSessionTimeout();
        long elapsed = timestamp - state.endTime;
        boolean timeoutByExpire = elapsed >= timeout;
        // A timestamp before the last end time counts as a timeout.
        if (elapsed < 0) {
            Logger.warn("SessionTracker", "isSessionTimeout, " + "Invalid session time." + " endTime:" + state.endTime + " current:" + timestamp);
            timeoutByExpire = true;
        }
        if (!timeoutByExpire) {
            // A session never spans two days
            long lastDay = state.startTime / 86400000;
            // Dividing by 86,400,000 ms gives whole days, which are UTC days for epoch
            // milliseconds. Example: a start of 86,399,000 is day 0 and a timestamp of 86,401,000
            // is day 1, so the session ends even though two seconds passed.
            long currentDay = timestamp / 86400000;
            if (lastDay != currentDay) {
                Logger.info("SessionTracker", "Session timeout by One Day" + ", previous:" + lastDay + ", current:" + currentDay);
                return true;
            }
        } else {
            Logger.info("SessionTracker", "Session timeout by expire time: " + elapsed);
        }
        return timeoutByExpire;
    }

    private boolean trackUpdate(Context context, long timestamp) {
        try {
            long currentVersion = AppInfo.getVersionCode(context);
            if (currentVersion != AnalyticsPrefs.getAppVersionCode(context)) {
                AnalyticsPrefs.setAppVersionCode(context, currentVersion);
                this.eventSink.recordEvent("#appUpdate", timestamp, ParamBuilder.builder().setParam("updateAppVer", AppInfo.getVersionName(context)).build());
                return true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    private void sendSessionEvent(long timestamp) {
        try {
            this.eventSink.recordEvent("#session", timestamp, null);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void resumeOrStart(long timestamp) {
        SessionInfo state = this.session;
        // Install wins over update: on a first launch only #appInstall is sent.
        if (this.firstSession) {
            this.firstSession = false;
            if (!trackInstall(this.context, timestamp)) {
                trackUpdate(this.context, timestamp);
            }
        }
        // A session still marked active while not in foreground, such as one loaded active from
        // storage, is uploaded up to its last recorded end before a new session is decided on.
        if (!this.inForeground && state.active) {
            updateSession(state, state.endTime);
        }
        // The upload above leaves endTime unchanged, so the gap is still measured from the last
        // recorded end.
        if (isSessionTimeout(state, timestamp)) {
            state.assignSessionId();
            state.startTime = timestamp;
            sendSessionEvent(timestamp);
            if (!state.active) {
                Logger.verbose("SessionTracker", "Start App Session");
            }
        } else if (!state.active) {
            Logger.verbose("SessionTracker", "Resume App Session");
        }
        // Coming from background starts a new engagement segment; a repeated call while already in
        // foreground keeps the current one.
        if (!this.inForeground) {
            state.engagementTime = timestamp;
        }
        state.endTime = timestamp;
        state.active = true;
        state.persist();
    }

    /**
     * Uploads the last segment, then marks the session inactive and persists it. The stored
     * endTime becomes the reference for the next timeout check.
     */
    public void endForegroundSession(long timestamp) {
        SessionInfo state = this.session;
        if (state.active) {
            updateSession(state, timestamp);
            Logger.verbose("SessionTracker", "End App Session");
        } else {
            Logger.warn("SessionTracker", "endForegroundSession, session is not alive.");
        }
        state.endTime = timestamp;
        state.active = false;
        state.persist();
        this.inForeground = false;
    }

    /**
     * Uploads the segment so far without ending the session; when not in foreground it does
     * nothing and returns false.
     */
    public boolean updateForeground(long timestamp) {
        if (this.inForeground) {
            SessionInfo state = this.session;
            updateSession(state, timestamp);
            state.persist();
            return true;
        }
        return false;
    }

    public void keepAlive(long timestamp) {
        if (this.inForeground) {
            SessionInfo state = this.session;
            // Persists at most once per 10,000 ms of end-time progress. Example: an end of 50,000
            // with a timestamp of 58,000 writes nothing, while 60,000 writes.
            if (timestamp - state.endTime >= 10000) {
                state.endTime = timestamp;
                state.persist();
            }
        }
    }

    /**
     * inForeground is set only after resumeOrStart, which relies on it still being false to detect
     * the transition.
     */
    public void beginForegroundSession(long timestamp) {
        resumeOrStart(timestamp);
        this.inForeground = true;
        sendForegroundEvent(this.context, timestamp);
    }

    public void extendForegroundSession(long timestamp) {
        SessionInfo state = this.session;
        // End time only moves forward; an older timestamp is ignored.
        if (this.inForeground && timestamp > state.endTime) {
            state.endTime = timestamp;
            state.persist();
        }
    }
}
