/*
 * Declares what a rewarded-video network adapter provides. It covers the permissions it needs and
 * initialization with an activity, type, listener and Bundle. It also covers Bundle-driven loading
 * and showing, status checks, its name, and a user-id hook.
 */
package com.fendabex.adiscope.mediation.reward;

import android.app.Activity;
import android.os.Bundle;

import com.fendabex.adiscope.mediation.MediationAdapter;

public interface MediationRewardedVideoAdAdapter extends MediationAdapter {

    String[] getRequiredPermissions();
    void loadAd(Bundle bundle);
    boolean isLoaded(String type, Bundle bundle);
    void showVideo(String type, Bundle bundle);
    void initialize(Activity activity, String type, MediationRewardedVideoAdListener listener, Bundle bundle);
    boolean isInitialized();
    String getName();
    void setGuidForUserId(String userId);
}
