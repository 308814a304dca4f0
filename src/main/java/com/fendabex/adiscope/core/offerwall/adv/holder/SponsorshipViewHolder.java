/*
 * Holds the views of one sponsorship row; the inherited position lets an image that finishes
 * loading late skip a row now showing another item.
 */
package com.fendabex.adiscope.core.offerwall.adv.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a sponsorship row.
 */
public class SponsorshipViewHolder extends BaseViewHolder {
    public ImageView ivMainImage;
    public View viewCampaignType;
    public TextView tvTitle;
    public TextView tvDescription;
    public TextView tvSubTitle;
    public TextView tvReward;
}
