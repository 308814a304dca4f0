package com.fendabex.adiscope.reward;

/**
 * Rewarded video for the game: load a unit, then show it. Outcomes arrive through the listener.
 */
public interface RewardedVideoAd {
    void load(String unitId);

    boolean isLoaded(String unitId);

    /**
     * @return false when a video is showing already
     */
    boolean show();

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);
}
