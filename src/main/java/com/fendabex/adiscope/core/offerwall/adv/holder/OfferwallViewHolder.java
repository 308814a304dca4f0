/*
 * Holds the views of one offer row; the inherited position lets a late image load skip a reused
 * row.
 */
package com.fendabex.adiscope.core.offerwall.adv.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of an offer row.
 */
public class OfferwallViewHolder extends BaseViewHolder {
    public ImageView ivIcon;
    public TextView tvTitle;
    public View viewCampaignType;
    public TextView tvSubTitle;
    public TextView tvReward;
}
