package com.fendabex.adiscope.core.model.adv;

/**
 * An ad type (such as CPI) whose top-place items the offerwall shows.
 */
public class OfferwallDefaultConfig {
    private String name;

    public String getName() {
        return name;
    }
}
