package com.fendabex.adiscope.mediation;

import android.app.Activity;
import android.os.Bundle;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.reward.RewardItem;

/**
 * Turns a network SDK's callbacks into the adapter's init, load and show listeners. The network's
 * own callbacks (I for init, L for load, S for show, C for clicks) are made once and cached.
 */
public abstract class AbsMediationEventForwarder<I, L, S, C> {
    protected final Activity mActivity;

    protected I networkInitListener;
    protected L networkLoadListener;
    protected S networkShowListener;

    /**
     * Set by the adapter; the network's callbacks hand on to them.
     */
    protected InitListener initListener;
    protected LoadListener loadListener;
    protected ShowListener showListener;

    protected AbsMediationEventForwarder(Activity activity) {
        this.mActivity = activity;
    }

    public abstract I getNetworkInitListener();

    public abstract L getNetworkLoadListener();

    public abstract S getNetworkShowListener();

    public interface InitListener {
        void onResultInit(boolean success);
    }

    public interface LoadListener {
        void onSuccessLoad();

        void onFailedLoad(AdiscopeError error, Bundle extras);
    }

    public interface ShowListener {
        void onAdOpened();

        void onRewarded(RewardItem rewardItem);

        void onAdClosed();

        void onAdShowFailed(AdiscopeError error, Bundle extras);
    }
}
