package com.fendabex.adiscope.mediation.reward;

import android.app.Activity;
import android.os.Bundle;

import com.fendabex.adiscope.core.model.UnitInfo;
import com.fendabex.adiscope.mediation.MediationAdapter;

/**
 * One network's rewarded video, loaded and shown for a network of a unit's info.
 */
public interface IMediationRewardedVideoAdAdapter extends MediationAdapter {
    /**
     * Starts the network's SDK; the listener hears whether it initialized, then every load and show
     * outcome.
     */
    void initialize(Activity activity, String mediaId, IMediationRewardedVideoAdListener listener, Bundle options);

    boolean isInitialized();

    String getName();

    String getVersionName();

    String[] getRequiredPermissions();

    void setAdiscopeTraceId(String adiscopeTraceId);

    void loadAd(UnitInfo.NetworkMeta network);

    boolean isLoaded(UnitInfo.NetworkMeta network);

    void showVideo(String unitId, UnitInfo.NetworkMeta network);

    /**
     * The server parameter that holds the network's own id of the ad.
     */
    String getPlacementIdKey();
}
