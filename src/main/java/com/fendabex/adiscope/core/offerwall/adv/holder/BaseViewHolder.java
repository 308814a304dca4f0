package com.fendabex.adiscope.core.offerwall.adv.holder;

/**
 * The views of an offerwall row, kept as the row view's tag. position is the row it shows now.
 */
public abstract class BaseViewHolder {
    public int position;
}
