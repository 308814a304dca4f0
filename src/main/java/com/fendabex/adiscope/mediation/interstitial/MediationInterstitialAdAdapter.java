package com.fendabex.adiscope.mediation.interstitial;

import android.app.Activity;
import android.os.Bundle;

/**
 * One network's interstitials. The unit id is the game's; the Bundle holds the network's server
 * parameters for it.
 */
public interface MediationInterstitialAdAdapter {
    String getName();

    void initializeInterstitial(Activity activity, MediationInterstitialAdListener listener, Bundle bundle);

    boolean isInitializedInterstitial();

    void loadInterstitial(String unitId, Bundle meta);

    void showInterstitial(String unitId, Bundle meta);

    boolean isLoadedInterstitial(String unitId, Bundle meta);
}
