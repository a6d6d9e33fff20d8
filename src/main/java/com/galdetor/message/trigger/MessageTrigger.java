/*
 * Decides which in-app campaign to show in response to app events. Campaigns are parsed from a
 * cached string, by loadCache at start and by updateCampaigns when new data arrives. matchEvent
 * records in triggeredEvents each campaign whose window, content and trigger list fit an event and
 * whose seen record does not hold it back; selectBestCampaign then picks one, getTriggeredEvent
 * gives the event that fired it, recordSeen updates and persists its seen record, and
 * clearTriggered resets for the next round. Events that arrive early can be queued and replayed by
 * flushPendingEvents.
 */
package com.galdetor.message.trigger;

import android.content.Context;

import com.galdetor.core.util.Logger;
import com.galdetor.core.util.TimeFormatter;
import com.galdetor.message.model.Campaign;
import com.galdetor.message.model.MessageContent.CloseType;
import com.galdetor.message.prefs.MessageCacheStore;
import com.galdetor.message.prefs.PushPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageTrigger {

    private Context context;

    /**
     * Keyed by campaignId; the linked map keeps the order in which CampaignParser added the
     * entries.
     */
    private Map<String, Campaign> campaigns;
    /**
     * Maps campaignId to the event that triggered it; the insertion order decides full ties in
     * selectBestCampaign.
     */
    private Map<String, String> triggeredEvents;
    /**
     * Per-campaign display history, loaded from MessageCacheStore and written back after every
     * change.
     */
    private Map<String, SeenRecord> seenRecords;
    private List<PendingEvent> pendingEvents;
    /**
     * A campaign last seen after this instant counts as already shown in the current session.
     */
    private long sessionStartTime;


    public MessageTrigger(Context context) {
        this.context = context;
        this.campaigns = new LinkedHashMap<>();
        this.seenRecords = new HashMap<>();
        this.triggeredEvents = new LinkedHashMap<>();
        this.pendingEvents = new ArrayList<>();

        this.sessionStartTime = PushPrefs.getSessionTime(context);
        // A stored 0 means no session has been recorded yet, so the current time is taken and
        // persisted.
        if (this.sessionStartTime == 0) {
            setSessionStart(System.currentTimeMillis());
        }
    }

    /**
     * Replaces both in-memory maps with the cached state; a missing campaign cache leaves
     * campaigns empty.
     */
    public void loadCache() {
        loadSeenRecords();
        parseCampaigns(MessageCacheStore.getCampaignCache(context));
        logState("loadCache");
    }

    /**
     * Returns true only if at least one campaign newly entered triggeredEvents for this event;
     * campaigns triggered by earlier calls do not count.
     */
    public boolean matchEvent(String event, long timestamp) {

        if (event == null || event.isEmpty()) {
            return false;
        }

        if (campaigns.isEmpty()) {
            return false;
        }

        boolean matched = false;

        for (Campaign msg : campaigns.values()) {
            if (msg == null) {
                continue;
            }

            try {
                if (msg.hasContent() == false
                        || timestamp < msg.startTime
                        || timestamp > msg.endTime) {
                    continue;
                }

                // Since && binds tighter than ||, the wildcard applies only to events not starting
                // with "#", while an explicitly listed event matches regardless of its name.
                if (msg.triggerEvents.contains(event)
                        || msg.triggerEvents.contains("*") && !event.startsWith("#")) {
                    if (Logger.isInfoEnabled()) {
                        Logger.info("IAMessageTrigger", "matched event:" + event + ", triggered message:" + msg.campaignName);
                    }

                    String reason = null;

                    // Only campaigns that have been seen before face the suppression checks; an
                    // unseen campaign goes straight to triggering.
                    if (seenRecords.containsKey(msg.campaignId)) {
                        SeenRecord record = seenRecords.get(msg.campaignId);
                        if (record.action == CloseType.NEVER) {
                            reason = "closed by never";

                        } else if (record.action == CloseType.TODAY) {
                            // For example, a TODAY record seen at 09:00 blocks an event at 15:00
                            // the same day, because lastSeenTime is at or after the day start
                            // TimeFormatter computes; the next day it falls through to the count
                            // check.
                            long todayMidnight = TimeFormatter.getStartOfDay(timestamp);
                            if (record.lastSeenTime >= todayMidnight) {
                                reason = "pass in today";
                            }

                        } else if (record.action == CloseType.SESSION) {
                            // only the seen count and session checks below apply
                        }

                        else {
                            // A record whose action is NONE or null lands here, and the campaign
                            // is skipped for this event.
                            Logger.warn("IAMessageTrigger", "matchEvent, Invalid action type");
                            continue;
                        }

                        if (reason == null) {
                            // A maxCount of 0 means no limit. With maxCount 3 and seenCount 3 the
                            // campaign is skipped either way; only the logging differs with the
                            // log level.
                            if (record.maxCount > 0 && record.seenCount >= record.maxCount) {
                                if (Logger.isInfoEnabled()) {
                                    reason = "pass as seen count:" + record.seenCount + "/" + record.maxCount;
                                } else {
                                    continue;
                                }
                            } else {
                                // A non-positive sessionStartTime turns off the once-per-session
                                // check.
                                if (sessionStartTime > 0 && sessionStartTime < record.lastSeenTime) {
                                    reason = "pass in session";
                                }
                            }
                        }

                        if (reason != null) {
                            Logger.info("IAMessageTrigger", reason);
                            continue;
                        }
                    }

                    // Each campaign triggers at most once until clearTriggered, and the first
                    // matching event is the one that getTriggeredEvent later returns.
                    if (triggeredEvents.containsKey(msg.campaignId)) {
                        reason = "triggered message already exists";

                    } else {
                        triggeredEvents.put(msg.campaignId, event);
                        matched = true;
                    }

                    if (reason != null) {
                        Logger.info("IAMessageTrigger", reason);
                    }
                }
            } catch (Throwable t) {
                // A failure on one campaign is logged and the loop moves on to the rest.
                Logger.exception(t);
            }
        }

        return matched;
    }

    /**
     * The lowest priority number wins, then the later startTime, then the earlier match. For
     * example, with A(5, start 100), B(5, start 200) and C(3), C is chosen; without C, B is
     * chosen.
     */
    public Campaign selectBestCampaign() {
        if (triggeredEvents.isEmpty()) {
            return null;
        }

        if (campaigns.isEmpty()) {
            return null;
        }

        Campaign selected = null;

        for (String campaignId : triggeredEvents.keySet()) {
            // A triggered id no longer in campaigns gives null; if it comes first, selected stays
            // null and the next campaign is taken instead.
            Campaign campaign = campaigns.get(campaignId);
            if (selected == null) {
                selected = campaign;
            } else {
                if (campaign == null) {
                    continue;
                }

                if (campaign.priority < selected.priority) {
                    selected = campaign;

                } else if (campaign.priority == selected.priority) {
                    if (campaign.startTime > selected.startTime) {
                        selected = campaign;
                    }
                }
            }
        }

        return selected;
    }

    public String getTriggeredEvent(Campaign campaign) {
        if (campaign != null) {
            String triggeredEvent = triggeredEvents.get(campaign.campaignId);
            if (triggeredEvent == null) {
                Logger.warn("IAMessageTrigger", "No triggered event");
            }
            return triggeredEvent;
        }
        return null;
    }

    /**
     * Returns the updated count. An existing record keeps its seenCount and takes the new close
     * type and maxCount, while a new one starts from 0, so a first call always returns 1. Every
     * record is persisted afterwards.
     */
    public int recordSeen(String campaignId, CloseType closeType, int maxCount, long timestamp) {
        SeenRecord record = seenRecords.get(campaignId);
        if (record != null) {
            record.setAction(closeType, maxCount);
        } else {
            record = new SeenRecord(closeType, maxCount);
            seenRecords.put(campaignId, record);
        }

        record.markSeen(timestamp);
        saveSeenRecords();

        if (Logger.isInfoEnabled()) {
            Logger.info("IAMessageTrigger", "addSeenMessage:" + record.action.getValue() + ":" + record.seenCount + "/" + record.maxCount);
        }

        return record.seenCount;
    }

    /**
     * Must run after a campaign is handled so later events can trigger it again; it also drops any
     * queued events.
     */
    public void clearTriggered() {
        this.triggeredEvents.clear();
        this.pendingEvents.clear();
    }

    public void setSessionStart(long sessionStart) {
        this.sessionStartTime = sessionStart;
        // Persisting lets a later constructor restore the same session start.
        PushPrefs.setSessionTime(context, sessionStart);
    }

    private void loadSeenRecords() {
        try {
            // Cleared first so entries from an earlier load never linger; a bad entry is logged
            // without stopping the others.
            this.seenRecords.clear();

            Map<String, String> storedSeenRecords = MessageCacheStore.getSeenRecords(context);
            if (storedSeenRecords == null || storedSeenRecords.isEmpty()) {
                return;
            }

            for (String messageId : storedSeenRecords.keySet()) {
                try {
                    SeenRecord record = SeenRecord.parse(storedSeenRecords.get(messageId));
                    if (record != null) {
                        seenRecords.put(messageId, record);
                        if (Logger.isDebugEnabled()) {
                            Logger.debug("IAMessageTrigger", "readSeenMessage=" + messageId + ":" + record);
                        }
                    }
                } catch (Throwable t) {
                    Logger.exception(t);
                }
            }
        } catch (Throwable t) {
            Logger.exception(t);
        }
    }

    private void saveSeenRecords() {
        try {
            // The whole map is written each time; an empty map is saved as null.
            if (seenRecords.isEmpty()) {
                MessageCacheStore.saveSeenRecords(context, null);
                return;
            }

            Map<String, String> messages = new HashMap<>();

            for (String messageId : seenRecords.keySet()) {
                try {
                    SeenRecord record = seenRecords.get(messageId);
                    messages.put(messageId, record.toString());

                } catch (Throwable t) {
                    Logger.exception(t);
                }
            }

            MessageCacheStore.saveSeenRecords(context, messages);

        } catch (Throwable t) {
            Logger.exception(t);
        }
    }

    public void addPendingEvent(String eventName, long timestamp) {
        Logger.debug("IAMessageTrigger", "addPendingEvent");
        // Each event keeps its own timestamp, so the replay checks campaign windows against when
        // it happened.
        pendingEvents.add(new PendingEvent(eventName, timestamp));
    }

    public boolean flushPendingEvents() {
        // Replays only when campaigns are loaded, but the queue is cleared either way, so events
        // queued while none exist are discarded. The result also counts campaigns triggered by
        // earlier matchEvent calls.
        if (!pendingEvents.isEmpty()) {
            if (getCampaignCount() > 0) {
                for (PendingEvent pendingEvent : pendingEvents) {
                    matchEvent(pendingEvent.eventName, pendingEvent.timestamp);
                }
            }
            pendingEvents.clear();
        }
        return this.triggeredEvents.size() > 0;
    }

    public int getCampaignCount() {
        return campaigns.size();
    }

    public boolean updateCampaigns(String campaignCache) {

        Map<String, Campaign> prevCampaigns = null;
        if (!campaigns.isEmpty()) {
            // A copy is taken before parsing because parseCampaigns clears the live map.
            prevCampaigns = new HashMap<>(campaigns);
        }

        boolean modified = parseCampaigns(campaignCache);
        // The cache is saved and records are pruned only when the parser reports a change.
        if (modified) {
            MessageCacheStore.saveCampaignCache(context, campaignCache);

            pruneChangedCampaigns(prevCampaigns);
        }

        if (prevCampaigns != null) {
            prevCampaigns.clear();
        }

        logState("updateCache");
        return modified;
    }

    /**
     * Drops the seen records of campaigns that are gone and of campaigns whose modifiedTime
     * changed, so an edited campaign can show again; an empty campaign map clears every record.
     * The store is written only if something was removed.
     */
    private void pruneChangedCampaigns(Map<String, Campaign> prevCampaigns) {
        try {
            boolean modified = false;
            if (campaigns.isEmpty()) {
                if (!seenRecords.isEmpty()) {
                    seenRecords.clear();
                    modified = true;
                }

            } else {
                // Ids are collected first and removed after the loop, because removing from keySet
                // while iterating it throws ConcurrentModificationException.
                List<String> remove = new ArrayList<>();

                for (String campaignId : seenRecords.keySet()) {
                    if (campaigns.containsKey(campaignId) == false) {
                        remove.add(campaignId);
                        modified = true;

                    } else {
                        // Without a previous copy, as on a first load, there is no modifiedTime to
                        // compare.
                        if (prevCampaigns == null) {
                            continue;
                        }

                        if (prevCampaigns.containsKey(campaignId) == false) {
                            continue;
                        }

                        Campaign prevCampaign = prevCampaigns.get(campaignId);
                        Campaign newCampaign = campaigns.get(campaignId);

                        if (prevCampaign == null || newCampaign == null) {
                            continue;
                        }

                        if (newCampaign.modifiedTime != prevCampaign.modifiedTime) {
                            remove.add(campaignId);
                            modified = true;

                            if (Logger.isDebugEnabled()) {
                                Logger.debug("IAMessageTrigger", "campaign(" + campaignId + ") modified time changed from " + prevCampaign.modifiedTime + " to " + newCampaign.modifiedTime);
                            }
                        }
                    }
                }

                for (String msgId : remove) {
                    seenRecords.remove(msgId);
                }
            }

            if (modified) {
                saveSeenRecords();
            }

        } catch (Throwable t) {
            Logger.exception(t);
        }
    }

    private boolean parseCampaigns(String campaignCache) {
        try {
            // The map is emptied before parsing, so a null cache leaves it empty and returns
            // false.
            this.campaigns.clear();
            if (campaignCache != null) {
                return CampaignParser.parseCampaigns(campaignCache, campaigns);
            }
        } catch (Throwable t) {
            Logger.exception(t);
        }
        return false;
    }

    private void logState(String action) {
        if (Logger.isDebugEnabled() == false) {
            return;
        }

        Logger.debug("IAMessageTrigger", action
                + ", messages:" + campaigns.size());

        for (Campaign message : campaigns.values()) {
            message.logInfo();
        }
    }

    /**
     * Display history of one campaign; action and maxCount follow the latest recordSeen call,
     * while seenCount accumulates.
     */
    private static class SeenRecord {
        private int seenCount;
        private long lastSeenTime;
        private CloseType action;
        private int maxCount;

        private SeenRecord(CloseType action, int maxCount) {
            this(action, maxCount, 0, 0);
        }

        private SeenRecord(CloseType action, int maxCount, int seenCount, long lastSeenTime) {
            this.seenCount = seenCount;
            this.lastSeenTime = lastSeenTime;
            setAction(action, maxCount);
        }

        /**
         * Needs exactly five fields; the first, the version, is not read. For example
         * "1;today;3;2;500" gives TODAY, max 3, seen 2, last seen 500.
         */
        private static SeenRecord parse(String str) {
            SeenRecord record = null;

            if (str != null) {
                try {
                    String[] data = str.split(";");
                    if (data != null && data.length == 5) {
                        CloseType action = CloseType.fromValue(data[1]);
                        int maxCount = Integer.parseInt(data[2]);
                        int seenCount = Integer.parseInt(data[3]);
                        long lastSeenTime = Long.parseLong(data[4]);
                        record = new SeenRecord(action, maxCount, seenCount, lastSeenTime);
                    }

                } catch (Throwable t) {
                    Logger.exception(t);
                }
            }

            if (record == null) {
                // Null input, a wrong field count or a parse failure yields NEVER with maxCount 1,
                // which keeps the campaign from triggering until its record is pruned.
                record = new SeenRecord(CloseType.NEVER, 1);
            }

            return record;
        }

        public void markSeen(long timestamp) {
            this.lastSeenTime = timestamp;
            this.seenCount++;
        }

        public void setAction(CloseType action, int maxCount) {
            this.action = action;
            // A negative maxCount is clamped to 0, which matchEvent treats as no count limit.
            this.maxCount = Math.max(maxCount, 0);
        }

        // format: version;closeType;maxCount;seenCount;lastSeenTime
        @Override
        public String toString() {
            int version = 1;
            return String.format("%d;%s;%d;%d;%d", version, action.getValue(), maxCount, seenCount, lastSeenTime);
        }
    }

    /**
     * An event queued by addPendingEvent, stored with its own time for a later replay through
     * matchEvent.
     */
    private class PendingEvent {
        private String eventName;
        private long timestamp;

        private PendingEvent(String eventName, long timestamp) {
            this.eventName = eventName;
            this.timestamp = timestamp;
        }
    }
}
