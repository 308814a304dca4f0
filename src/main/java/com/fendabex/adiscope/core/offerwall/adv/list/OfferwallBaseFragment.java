package com.fendabex.adiscope.core.offerwall.adv.list;

import androidx.fragment.app.Fragment;

import com.fendabex.adiscope.core.model.adv.OfferwallItem;

/**
 * A fragment of the offerwall screen, which refreshes it when the offerwall is reloaded.
 */
public abstract class OfferwallBaseFragment extends Fragment {

    /** Shows the offerwall the activity holds now. */
    public abstract void refresh();

    /** Takes the item's row out of the list. */
    public abstract void removeItem(OfferwallItem item);
}
