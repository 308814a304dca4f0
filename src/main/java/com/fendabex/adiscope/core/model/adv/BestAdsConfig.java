package com.fendabex.adiscope.core.model.adv;

/**
 * An ad type (such as CPA) recommended on the offerwall, with how many of its items are shown.
 */
public class BestAdsConfig {
    private String name;
    private int exposureCount;

    public String getName() {
        return name;
    }

    public int getExposureCount() {
        return exposureCount;
    }
}
