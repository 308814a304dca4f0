/*
 * Turns Google SDK rewarded-ad callbacks into calls on the init, load and show listeners kept by
 * AbsMediationEventForwarder. Each SDK callback object is created lazily on first request and then
 * reused, so one load callback and one show callback serve every rewarded unit of the adapter.
 * Only the init result is posted to the UI thread; load and show events run on whatever thread the
 * SDK calls them on.
 */
package com.fendabex.adiscope.adapter.admob;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.mediation.AbsMediationEventForwarder;

public class AdMobMediationEventForwarder extends AbsMediationEventForwarder<OnInitializationCompleteListener, RewardedAdLoadCallback, RewardedAdCallback, Void> {

    public AdMobMediationEventForwarder(Activity activity) {
        super(activity);
    }

    @Override
    public OnInitializationCompleteListener getNetworkInitListener() {
        if (networkInitListener == null) {
            networkInitListener = new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // Reports success whatever the per-adapter states inside InitializationStatus
                    // say.
                    if (initListener != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The result is posted with runOnUiThread, so the listener sees it
                                // on the main thread.
                                initListener.onResultInit(true);
                            }
                        });
                    }
                }
            };
        }
        return networkInitListener;
    }

    @Override
    public RewardedAdLoadCallback getNetworkLoadListener() {
        if (networkLoadListener == null) {
            networkLoadListener = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    if (loadListener != null) {
                        // A missing load listener drops the result silently.
                        loadListener.onSuccessLoad();
                    }
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                    if (loadListener != null) {
                        Bundle bundle = new Bundle();
                        // Failure details travel in a Bundle under network_desc and
                        // network_error_code, holding the SDK message and code; the error kind is
                        // always MEDIATION_ERROR.
                        bundle.putString("network_desc", loadAdError.getMessage());
                        bundle.putInt("network_error_code", loadAdError.getCode());
                        loadListener.onFailedLoad(AdiscopeError.MEDIATION_ERROR, bundle);
                    }
                }
            };
        }
        return networkLoadListener;
    }

    @Override
    public RewardedAdCallback getNetworkShowListener() {
        if (networkShowListener == null) {
            networkShowListener = new RewardedAdCallback() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Wraps the SDK reward in adiscope's RewardItem, which reads type and amount
                    // from the SDK object on each call; showListener is used without a null check
                    // in these callbacks, so it must be set before an ad is shown.
                    showListener.onRewarded(new com.fendabex.adiscope.reward.RewardItem() {
                        @Override
                        public String getType(){ return rewardItem.getType(); }

                        @Override
                        public long getAmount() { return rewardItem.getAmount(); }
                    });
                }

                @Override
                public void onRewardedAdOpened() {
                    showListener.onAdOpened();
                }

                @Override
                public void onRewardedAdClosed() {
                    showListener.onAdClosed();
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    Bundle bundle = new Bundle();
                    bundle.putString("network_desc", adError.getMessage());
                    // Show failures use the same Bundle keys as load failures, so receivers can
                    // read both alike.
                    bundle.putInt("network_error_code", adError.getCode());
                    showListener.onAdShowFailed(AdiscopeError.MEDIATION_ERROR, bundle);
                }
            };
        }
        return networkShowListener;
    }
}
