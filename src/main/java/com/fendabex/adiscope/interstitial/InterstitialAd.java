package com.fendabex.adiscope.interstitial;

/**
 * Interstitials for the game: load a unit, then show it. Outcomes arrive through the listener.
 */
public interface InterstitialAd {
    void load(String unitId);

    boolean isLoaded(String unitId);

    /**
     * @return false when an interstitial is showing already
     */
    boolean show();

    void setInterstitialAdListener(InterstitialAdListener listener);
}
