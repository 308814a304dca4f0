/*
 * Callbacks that an interstitial adapter makes back to the mediation layer. Each passes the game's
 * unit id and the reporting adapter, so one listener can tell apart the networks it hears from.
 */
package com.fendabex.adiscope.mediation.interstitial;

import com.fendabex.adiscope.AdiscopeError;

/**
 * What a network's interstitial adapter reports, with the game's unit id.
 */
public interface MediationInterstitialAdListener {
    void onAdLoaded(String unitId, MediationInterstitialAdAdapter adapter);

    /**
     * The error gives the failure's kind and desc its text.
     */
    void onAdFailedToLoad(String unitId, MediationInterstitialAdAdapter adapter, AdiscopeError error, String desc);

    void onAdOpened(String unitId, MediationInterstitialAdAdapter adapter);

    void onAdClosed(String unitId, MediationInterstitialAdAdapter adapter);

    void onAdFailedToShow(String unitId, MediationInterstitialAdAdapter adapter, AdiscopeError error, String desc);
}
