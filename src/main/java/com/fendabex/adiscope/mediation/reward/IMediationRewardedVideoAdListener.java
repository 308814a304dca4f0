package com.fendabex.adiscope.mediation.reward;

import android.os.Bundle;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.adiscope.reward.RewardItem;

/**
 * What a rewarded-video adapter reports: its initialization, then each load and show outcome of a
 * network.
 */
public interface IMediationRewardedVideoAdListener {
    void onInitializationSucceeded(AbsMediationRewardedVideoAdAdapter adapter);

    void onInitializationFailed(AbsMediationRewardedVideoAdAdapter adapter, AdiscopeError error);

    void onAdLoaded(UnitInfo.NetworkMeta networkMeta);

    /**
     * @param extras failure details; "networkTimeout" when the network did not answer in time
     */
    void onAdFailedToLoad(UnitInfo.NetworkMeta networkMeta, AdiscopeError error, Bundle extras);

    void onAdOpened(String unitId, UnitInfo.NetworkMeta networkMeta);

    void onRewarded(String unitId, UnitInfo.NetworkMeta networkMeta, RewardItem rewardItem);

    void onAdClosed(String unitId, UnitInfo.NetworkMeta networkMeta);

    void onAdFailedToShow(String unitId, UnitInfo.NetworkMeta networkMeta, AdiscopeError error, Bundle extras);

    void onClicked(String unitId, UnitInfo.NetworkMeta networkMeta);
}
