/*
 * Holds one offerwall sponsorship as the ad server sends it inside OfferwallInfo and
 * OfferwallItem. It has only getters and no constructor arguments, so its values come from the
 * decoded response.
 */
package com.fendabex.adiscope.core.model.adv;

/**
 * A sponsorship shown as a big banner on the offerwall. Its adType is the item's type with an SP_
 * prefix, such as SP_CPS.
 */
public class SponsorshipItem {
    private int itemId;
    private int creativesId;
    private String adType;
    private String advertiserName;
    private String eventDetail;
    private String paymentCondition;
    private String mainImgUrl;
    private boolean hideBigBanner;
    /**
     * Held as a long, matching OfferwallItem's reward amount, and counted in rewardUnit.
     */
    private long rewardAmount;
    private String rewardUnit;
    private String linkUrl;

    public int getItemId() {
        return itemId;
    }

    public int getCreativesId() {
        return creativesId;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getEventDetail() {
        return eventDetail;
    }

    public String getPaymentCondition() {
        return paymentCondition;
    }

    public String getMainImgUrl() {
        return mainImgUrl;
    }

    public boolean isHideBigBanner() {
        return hideBigBanner;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
