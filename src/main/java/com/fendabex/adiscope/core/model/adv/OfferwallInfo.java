package com.fendabex.adiscope.core.model.adv;

import java.util.ArrayList;
import java.util.List;

/**
 * A unit's offerwall as the ad server sends it: how the list is laid out, the ad types of the
 * media, the sponsorships and offers by type, and the total reward they offer.
 */
public class OfferwallInfo {
    private boolean offerwallListTop;
    private List<OfferwallDefaultConfig> offerwallDefaultConfig = new ArrayList<>();
    private List<BestAdsConfig> bestAdsConfig = new ArrayList<>();
    private int cpeCount;
    private int cpaCount;
    private List<String> adTypeNames = new ArrayList<>();
    private List<SponsorshipItem> sponsorshipItems = new ArrayList<>();
    private List<OfferwallItem> cpeItems = new ArrayList<>();
    private List<OfferwallItem> cpiItems = new ArrayList<>();
    private List<OfferwallItem> cpaItems = new ArrayList<>();
    private List<OfferwallItem> cpsItems = new ArrayList<>();
    private long totalReward;

    public boolean isOfferwallListTop() {
        return offerwallListTop;
    }

    public List<OfferwallDefaultConfig> getOfferwallDefaultConfig() {
        return offerwallDefaultConfig;
    }

    public List<BestAdsConfig> getBestAdsConfig() {
        return bestAdsConfig;
    }

    /** How many CPE and CPI items the recommend rows show. */
    public int getCpeCount() {
        return cpeCount;
    }

    /** How many CPA (and CPS) items the recommend rows show. */
    public int getCpaCount() {
        return cpaCount;
    }

    public List<String> getAdTypeNames() {
        return adTypeNames;
    }

    public List<SponsorshipItem> getSponsorshipItems() {
        return sponsorshipItems;
    }

    public List<OfferwallItem> getCpeItems() {
        return cpeItems;
    }

    public List<OfferwallItem> getCpiItems() {
        return cpiItems;
    }

    public List<OfferwallItem> getCpaItems() {
        return cpaItems;
    }

    public List<OfferwallItem> getCpsItems() {
        return cpsItems;
    }

    public long getTotalReward() {
        return totalReward;
    }
}
