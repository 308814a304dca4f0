/*
 * Connects the Google Mobile Ads SDK to adiscope mediation for two ad types. Rewarded video runs
 * through the base adapter: loadPlacement creates a RewardedAd per server unit_id, stores it in
 * the inherited mRewardVideoMap and routes load and show events through one lazily built
 * AdMobMediationEventForwarder. Interstitials keep their own map keyed by the unit_id found in the
 * caller's Bundle, each ad wired to its own AdMobInterstitialMediationEventForwarder.
 * initializeInterstitial must run before loadInterstitial, since it sets the activity and listener
 * that loading uses. Both paths build requests through createAdRequest, which also rewrites the
 * app-wide MobileAds request configuration.
 */
package com.fendabex.adiscope.adapter.admob;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdAdapter;
import com.fendabex.adiscope.mediation.interstitial.MediationInterstitialAdListener;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener;
import com.fendabex.adiscope.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class AdMobAdapter extends AbsMediationRewardedVideoAdAdapter<AdMobMediationEventForwarder, RewardedAd> implements MediationInterstitialAdAdapter {
    // Adapter Meta
    private static final String UNIT_ID = "unit_id";
    private static final String CHILD_YN = "child_yn";
    private static final String OPT_MAX_AD_CONTENT_RATING = "max_ad_content_rating";
    private static final long LOAD_TIMEOUT_SEC = 10;
    /**
     * Empty array, so no runtime permissions are reported; the same instance is returned on every
     * call.
     */
    private final String[] dangerousPermissions = new String[0];

    // Interstitial
    private final Map<String, InterstitialAd> mInterstitialMap = new HashMap<>();
    private boolean isInitializedInterstitial;
    private MediationInterstitialAdListener mInterstitialListener;

    @Override
    public void initialize(Activity activity, String mediaId, IMediationRewardedVideoAdListener listener, Bundle options) {
        super.initialize(activity, mediaId, listener, options);
        // Initialization completion reaches the forwarder's init listener, which reports success
        // back to the mediation layer.
        MobileAds.initialize(activity, mForwarder.getNetworkInitListener());
    }

    @Override
    public String getName() {
        return "admob";
    }

    @Override
    public String getVersionName() {
        return "19.4.0.5";
    }

    @Override
    public String[] getRequiredPermissions() {
        return dangerousPermissions;
    }

    @Override
    public void setAdiscopeTraceId(String adiscopeTraceId) {

    }

    @Override
    protected void loadPlacement(UnitInfo.NetworkMeta network) {
        startLoadEventWaiter(network);

        String unitId = network.getServerParameters().get(UNIT_ID);
        String childYn = network.getServerParameters().get(CHILD_YN);

        // A new RewardedAd is built on every load and replaces any earlier one stored under the
        // same unit id, so isLoaded checks the newest request.
        RewardedAd rewardedAd = new RewardedAd(mActivity, unitId);

        mRewardVideoMap.put(unitId, rewardedAd);

        // All rewarded units share this one callback object, so load results are not told apart by
        // unit id.
        RewardedAdLoadCallback loadListener = mForwarder.getNetworkLoadListener();
        AdRequest adRequest = createAdRequest(childYn);
        rewardedAd.loadAd(adRequest, loadListener);
    }

    @Override
    protected void showPlacement(RewardedAd rewardedAd, String mediaId, UnitInfo.NetworkMeta network) {
        // Show events also go through a single shared callback held by the forwarder.
        RewardedAdCallback showListener = mForwarder.getNetworkShowListener();
        rewardedAd.show(mActivity, showListener);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean isLoaded(UnitInfo.NetworkMeta network) {
        // Returns false for an unknown unit id or a null entry; otherwise the SDK decides whether
        // the stored ad is ready.
        String unitId = network.getServerParameters().get(UNIT_ID);
        if (mRewardVideoMap.containsKey(unitId)) {
            RewardedAd rewardedAd = mRewardVideoMap.get(unitId);
            if (rewardedAd != null) {
                return rewardedAd.isLoaded();
            }
        }
        return false;
    }

    @Override
    protected AdMobMediationEventForwarder getMediationEventForwarder() {
        // Built once and bound to the activity current at that moment; later activity changes do
        // not reach it.
        if (mForwarder == null) {
            mForwarder = new AdMobMediationEventForwarder(mActivity);
        }
        return mForwarder;
    }

    private AdRequest createAdRequest(String childYn) {
        // Maps child_yn to the SDK's child-directed tag: null or empty gives -1 (unspecified),
        // exactly "NO" gives 0 with rating MA, and any other value, such as "YES" or "no", gives 1
        // with rating G.
        int childTaggedATD = -1;
        String ratingContent = RequestConfiguration.MAX_AD_CONTENT_RATING_G;
        if (TextUtils.isEmpty(childYn)) {
            childTaggedATD = -1;
        } else if (childYn.equals("NO")) {
            childTaggedATD = 0;
            ratingContent = RequestConfiguration.MAX_AD_CONTENT_RATING_MA;
        } else {
            childTaggedATD = 1;
        }
        RequestConfiguration.Builder configBuilder = new RequestConfiguration.Builder();
        configBuilder.setTagForChildDirectedTreatment(childTaggedATD);
        configBuilder.setMaxAdContentRating(ratingContent);
        RequestConfiguration requestConfiguration = configBuilder.build();
        // This setting is global to the SDK, so it applies to every later request from the app,
        // not only the one returned here; the returned AdRequest itself carries no options.
        MobileAds.setRequestConfiguration(requestConfiguration);

        return new AdRequest.Builder().build();
    }

    private void removeRewardedInstance(String unitId) {
        mRewardVideoMap.remove(unitId);
    }

    @Override
    public String getPlacementIdKey() {
        // Names the server-parameter key that holds the network placement id.
        return UNIT_ID;
    }

    /* Interstitial */

    @Override
    public void initializeInterstitial(Activity activity, MediationInterstitialAdListener listener, Bundle bundle) {
        // Overwrites the activity the rewarded path also uses.
        this.mActivity = activity;
        this.mInterstitialListener = listener;

        MobileAds.initialize(activity);

        // Set right after calling the SDK, without waiting for its completion callback.
        isInitializedInterstitial = true;
    }

    @Override
    public boolean isInitializedInterstitial() {
        return isInitializedInterstitial;
    }

    @Override
    public void loadInterstitial(String adiscopeUnitId, Bundle meta) {
        String unitId = meta.getString(UNIT_ID);
        String childYn =  meta.getString(CHILD_YN);
        // An InterstitialAd and its forwarder are created only once per unit id. The
        // adiscopeUnitId from that first call stays on the forwarder for all later callbacks.
        if (!mInterstitialMap.containsKey(unitId)) {
            InterstitialAd interstitialAd = new InterstitialAd(mActivity);
            interstitialAd.setAdUnitId(unitId);
            AdMobInterstitialMediationEventForwarder forwarder = new AdMobInterstitialMediationEventForwarder(mActivity, mInterstitialListener, this, unitId);
            forwarder.setUnitId(adiscopeUnitId);
            interstitialAd.setAdListener(forwarder);

            mInterstitialMap.put(unitId, interstitialAd);
        }
        InterstitialAd interstitialAd = mInterstitialMap.get(unitId);
        // An ad already loaded is reported as loaded at once, with no new request; otherwise the
        // request also resets the global child settings.
        if (interstitialAd.isLoaded()) {
            mInterstitialListener.onAdLoaded(adiscopeUnitId, this);
            return;
        } else {
            interstitialAd.loadAd(createAdRequest(childYn));
        }
    }

    @Override
    public void showInterstitial(String adiscopeUnitId, Bundle meta) {
        String unitId = meta.getString(UNIT_ID);
        if (mInterstitialMap.containsKey(unitId)) {
            // The foreground check runs before the loaded check, so a loaded ad still fails while
            // the app is in the background.
            boolean isForegroundRunning = Utils.isApplicationInForeground(mActivity);
            if (!isForegroundRunning) {
                // Failures here go straight to the listener on the caller's thread, not through
                // the forwarder's UI-thread posting.
                mInterstitialListener.onAdFailedToShow(adiscopeUnitId, this, AdiscopeError.MEDIATION_ERROR, "interstitial.show was called when app is in background");
                return;
            }
            InterstitialAd interstitialAd = mInterstitialMap.get(unitId);
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                mInterstitialListener.onAdFailedToShow(adiscopeUnitId, this, AdiscopeError.MEDIATION_ERROR, "interstitial instant not loaded");
                return;
            }
        } else {
            mInterstitialListener.onAdFailedToShow(adiscopeUnitId, this, AdiscopeError.INTERNAL_ERROR, "interstitial instant not found");
        }
    }

    @Override
    public boolean isLoadedInterstitial(String adiscopeUnitId, Bundle meta) {
        String unitId = meta.getString(UNIT_ID);
        if (mInterstitialMap.containsKey(unitId)) {
            // Reads the forwarder's flag rather than the SDK ad; the flag changes only in its load
            // success and load failure callbacks. The cast holds because loadInterstitial attaches
            // that forwarder to every stored ad.
            AdMobInterstitialMediationEventForwarder listener = (AdMobInterstitialMediationEventForwarder) mInterstitialMap.get(unitId).getAdListener();
            return listener.isInterstitialLoaded();
        }

        return false;
    }
}
