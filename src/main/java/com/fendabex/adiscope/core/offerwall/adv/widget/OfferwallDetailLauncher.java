package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fendabex.adiscope.core.log.Logger;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;

/**
 * Opens an offerwall item or a sponsorship: a view of its link as the server sends it, started for
 * a result so that the offerwall reloads when the user comes back.
 */
public class OfferwallDetailLauncher {

    public static void openOfferwallItem(Activity activity, int requestCode, OfferwallItem item, String unitId) {
        Logger.info("Open offerwall item " + item.getGroupId() + " of unit " + unitId);
        open(activity, requestCode, item.getLinkUrl());
    }

    public static void openSponsorship(Activity activity, int requestCode, SponsorshipItem item, String unitId) {
        Logger.info("Open sponsorship " + item.getItemId() + " of unit " + unitId);
        open(activity, requestCode, item.getLinkUrl());
    }

    private static void open(Activity activity, int requestCode, String linkUrl) {
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)), requestCode);
    }
}
