/*
 * Serializable holder for a campaign: an id, an image URL, a target URL and a Location.
 */
package com.galbevio.icity.entity;

import com.galbevio.icity.core.Location;

import java.io.Serializable;

/**
 * Marked deprecated, so the compiler warns at each use of the class outside it.
 */
@Deprecated
public class Campaign implements Serializable {
    String campaignId;
    String campaignImageUrl;
    String campaignUrl;
    Location location;

    /**
     * The constructor leaves campaignUrl null; it is set only through setCampaignUrl.
     */
    public Campaign(String campaignId, Location location, String campaignImageUrl) {
        this.campaignId = campaignId;
        this.location = location;
        this.campaignImageUrl = campaignImageUrl;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getCampaignImageUrl() {
        return campaignImageUrl;
    }

    public void setCampaignImageUrl(String campaignImageUrl) {
        this.campaignImageUrl = campaignImageUrl;
    }

    public String getCampaignUrl() {
        return campaignUrl;
    }

    public void setCampaignUrl(String campaignUrl) {
        this.campaignUrl = campaignUrl;
    }
}
