package com.fendabex.adiscope.core.model.adv;

/**
 * An offer on the offerwall (adType CPE, CPI, CPA or CPS). Items of one campaign share a groupId;
 * a lower priority comes first.
 */
public class OfferwallItem {
    private int groupId;
    private String adType;
    private String title;
    private String actionDescription;
    private String iconUrl;
    private long rewardAmount;
    private String rewardUnit;
    private long priority;
    private boolean topPlace;
    private long topPlacePriority;
    private SponsorshipItem sponsorshipItem; // the sponsorship this item belongs to, if any
    private String linkUrl;

    public int getGroupId() {
        return groupId;
    }

    public String getAdType() {
        return adType;
    }

    public String getTitle() {
        return title;
    }

    public String getActionDescription() {
        return actionDescription;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public long getPriority() {
        return priority;
    }

    public boolean isTopPlace() {
        return topPlace;
    }

    public long getTopPlacePriority() {
        return topPlacePriority;
    }

    public SponsorshipItem getSponsorshipItem() {
        return sponsorshipItem;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
