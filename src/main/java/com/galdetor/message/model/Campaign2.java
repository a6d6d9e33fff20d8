package com.galdetor.message.model;

/**
 * What every message campaign has: its id and name.
 */
public class Campaign2 {
    public String campaignId;
    public String campaignName;

    public Campaign2(String campaignId, String campaignName) {
        this.campaignId = campaignId;
        this.campaignName = campaignName;
    }
}
