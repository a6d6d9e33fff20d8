package com.galdetor.message.model;

/**
 * What every message campaign has: its id and name.
 */
public class BaseCampaign {
    public String campaignId;
    public String campaignName;

    public BaseCampaign(String campaignId, String campaignName) {
        this.campaignId = campaignId;
        this.campaignName = campaignName;
    }
}
