package com.fendabex.adiscope.mediation;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.core.reward.RewardedVideoMediator;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;

import java.util.HashMap;
import java.util.Map;

/**
 * The load and show flow of a rewarded-video adapter. A network adapter loads and shows its own
 * ads (loadPlacement, showPlacement); its forwarder's events reach the listener with the network
 * being loaded or shown.
 *
 * @param <F> the network's event forwarder
 * @param <T> the network's ad object
 */
public abstract class AbsMediationRewardedVideoAdAdapter<F extends AbsMediationEventForwarder<?, ?, ?, ?>, T> implements IMediationRewardedVideoAdAdapter {
    protected Activity mActivity;
    protected F mForwarder;
    /**
     * The network's ads, keyed by the network's own id of each (the placement id).
     */
    protected final Map<String, T> mRewardVideoMap = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IMediationRewardedVideoAdListener mListener;
    private String mMediaId;
    private int mNetworkTimeout;
    private boolean mInitialized;
    /**
     * The network being loaded, until it answers or times out.
     */
    private UnitInfo.NetworkMeta mLoadingNetwork;
    private Runnable mLoadEventWaiter;
    private String mShowingUnitId;
    private UnitInfo.NetworkMeta mShowingNetwork;

    protected abstract F getMediationEventForwarder();

    protected abstract void loadPlacement(UnitInfo.NetworkMeta network);

    protected abstract void showPlacement(T ad, String mediaId, UnitInfo.NetworkMeta network);

    /**
     * Sets up the forwarder. A network adapter then starts its SDK with the forwarder's init
     * listener.
     *
     * @param options the network's server parameters, with its "networkTimeout" in seconds
     */
    @Override
    public void initialize(Activity activity, String mediaId, IMediationRewardedVideoAdListener listener, Bundle options) {
        mActivity = activity;
        mMediaId = mediaId;
        mListener = listener;
        mNetworkTimeout = options.getInt(RewardedVideoMediator.networkTimeoutKey);
        mForwarder = getMediationEventForwarder();

        final AbsMediationRewardedVideoAdAdapter<F, T> adapter = this;
        mForwarder.initListener = new AbsMediationEventForwarder.InitListener() {
            @Override
            public void onResultInit(boolean success) {
                mInitialized = success;
                if (success) {
                    mListener.onInitializationSucceeded(adapter);
                } else {
                    mListener.onInitializationFailed(adapter, AdiscopeError.MEDIATION_ERROR);
                }
            }
        };
        mForwarder.loadListener = new AbsMediationEventForwarder.LoadListener() {
            @Override
            public void onSuccessLoad() {
                UnitInfo.NetworkMeta network = endLoad();
                if (network != null) {
                    mListener.onAdLoaded(network);
                }
            }

            @Override
            public void onFailedLoad(AdiscopeError error, Bundle extras) {
                UnitInfo.NetworkMeta network = endLoad();
                if (network != null) {
                    mListener.onAdFailedToLoad(network, error, extras);
                }
            }
        };
        mForwarder.showListener = new AbsMediationEventForwarder.ShowListener() {
            @Override
            public void onAdOpened() {
                mListener.onAdOpened(mShowingUnitId, mShowingNetwork);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                mListener.onRewarded(mShowingUnitId, mShowingNetwork, rewardItem);
            }

            @Override
            public void onAdClosed() {
                mListener.onAdClosed(mShowingUnitId, mShowingNetwork);
            }

            @Override
            public void onAdShowFailed(AdiscopeError error, Bundle extras) {
                mListener.onAdFailedToShow(mShowingUnitId, mShowingNetwork, error, extras);
            }
        };
    }

    @Override
    public boolean isInitialized() {
        return mInitialized;
    }

    @Override
    public void loadAd(UnitInfo.NetworkMeta network) {
        mLoadingNetwork = network;
        loadPlacement(network);
    }

    @Override
    public void showVideo(String unitId, UnitInfo.NetworkMeta network) {
        mShowingUnitId = unitId;
        mShowingNetwork = network;
        showPlacement(mRewardVideoMap.get(network.getServerParameters().get(getPlacementIdKey())), mMediaId, network);
    }

    /**
     * Fails the network's load, with a "networkTimeout" extra, when the network has not answered
     * within its timeout. A network adapter calls it as its load starts.
     */
    protected void startLoadEventWaiter(final UnitInfo.NetworkMeta network) {
        handler.removeCallbacks(mLoadEventWaiter);
        mLoadEventWaiter = new Runnable() {
            @Override
            public void run() {
                if (mLoadingNetwork == network) {
                    mLoadingNetwork = null;
                    Bundle extras = new Bundle();
                    extras.putInt(RewardedVideoMediator.networkTimeoutKey, mNetworkTimeout);
                    mListener.onAdFailedToLoad(network, AdiscopeError.TIME_OUT, extras);
                }
            }
        };
        handler.postDelayed(mLoadEventWaiter, mNetworkTimeout * 1000L);
    }

    /**
     * Ends the current load: returns the network being loaded, or null when none is.
     */
    private UnitInfo.NetworkMeta endLoad() {
        handler.removeCallbacks(mLoadEventWaiter);
        UnitInfo.NetworkMeta network = mLoadingNetwork;
        mLoadingNetwork = null;
        return network;
    }
}
