/*
 * Stand-in for the AdMob SDK's RewardItem: the reward an ad grants, its type and amount.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
