/*
 * Receives the Google SDK's AdListener callbacks for one InterstitialAd, logs them, tracks whether
 * the ad has loaded, and re-posts each event to the mediation listener on the UI thread. adUnitId
 * is the network's own id, used only in logs and messages, while unitId is the adiscope id passed
 * to the listener; setUnitId has to be called before the ad starts loading, or events carry a null
 * id.
 */
package com.fendabex.adiscope.adapter.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdAdapter;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdListener;
import com.fendabex.adiscope.core.log.Logger;

public class AdMobInterstitialMediationEventForwarder extends AdListener {
    private MediationInterstitialAdListener listener;
    private AdMobAdapter adapter;
    private Activity activity;
    private String adUnitId;
    private String unitId;
    /**
     * True only after a successful load callback and false after a failed one; AdMobAdapter reads
     * it to answer isLoadedInterstitial.
     */
    private boolean interstitialLoaded = false;

    /**
     * The adapter passed here is the one handed to the listener with each event.
     */
    public AdMobInterstitialMediationEventForwarder(Activity activity, MediationInterstitialAdListener listener, AdMobAdapter adapter, String adUnitId) {
        this.activity = activity;
        this.listener = listener;
        this.adapter = adapter;
        this.adUnitId = adUnitId;
    }

    /**
     * Stores the adiscope unit id that every forwarded event carries.
     */
    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    void setInterstitialLoaded(boolean interstitialLoaded) {
        this.interstitialLoaded = interstitialLoaded;
    }

    boolean isInterstitialLoaded() {
        return this.interstitialLoaded;
    }

    @Override
    public void onAdLoaded() {
        Logger.warn("admob.InterstitialAd.onAdLoaded. adUnitId: " + adUnitId);
        // Set before forwarding, so a listener that queries isLoadedInterstitial from its callback
        // sees true.
        interstitialLoaded = true;
        onAdLoaded(adapter);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Logger.warn("admob.InterstitialAd.onAdFailedToLoad. adUnitId: " + adUnitId + ", errorCode: " + loadAdError.getCode());
        interstitialLoaded = false;
        // For example adUnitId "abc" with code 3 gives the description "adUnitId: abc,
        // errorCode:3"; every load failure is classed as MEDIATION_ERROR.
        onAdFailedToLoad(adapter, AdiscopeError.MEDIATION_ERROR, "adUnitId: " + adUnitId + ", errorCode:" + loadAdError.getCode());
    }

    @Override
    public void onAdOpened() {
        Logger.warn("admob.InterstitialAd.onAdOpened. adUnitId: " + adUnitId);
        onAdOpened(adapter);
    }

    /**
     * Clicks and leaving the app are not forwarded.
     */
    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdClosed() {
        Logger.warn("admob.InterstitialAd.onAdClosed. adUnitId: " + adUnitId);
        onAdClosed(adapter);
    }

    /* MediationEventForwarder */

    public void onAdLoaded(final MediationInterstitialAdAdapter adapter) {
        // Events are dropped when no listener is set; runOnUiThread runs the call at once if
        // already on the UI thread and queues it otherwise.
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdLoaded(unitId, adapter);
                }
            });
        }
    }

    public void onAdFailedToLoad(final MediationInterstitialAdAdapter adapter, final AdiscopeError error, final String description) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(unitId, adapter, error, description);
                }
            });
        }
    }

    public void onAdOpened(final MediationInterstitialAdAdapter adapter) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdOpened(unitId, adapter);
                }
            });
        }
    }

    public void onAdClosed(final MediationInterstitialAdAdapter adapter) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdClosed(unitId, adapter);
                }
            });
        }
    }

    public void onAdFailedToShow(final MediationInterstitialAdAdapter adapter, final AdiscopeError error, final String description) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToShow(unitId, adapter, error, description);
                }
            });
        }
    }
}
