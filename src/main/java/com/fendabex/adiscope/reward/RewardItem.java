package com.fendabex.adiscope.reward;

/**
 * A reward: its unit, such as "gem", and its amount.
 */
public interface RewardItem {
    String getType();

    long getAmount();
}
