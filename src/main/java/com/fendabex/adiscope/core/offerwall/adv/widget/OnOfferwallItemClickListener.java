package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.view.View;
import android.widget.AdapterView;

/**
 * A click listener of the offerwall list, which hands each row click to onItemClicked.
 */
public abstract class OnOfferwallItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClicked(parent, view, position, id);
    }

    public abstract void onItemClicked(AdapterView<?> parent, View view, int position, long id);
}
