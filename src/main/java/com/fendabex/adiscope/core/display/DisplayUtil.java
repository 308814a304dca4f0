package com.fendabex.adiscope.core.display;

import android.app.Activity;

/**
 * Sizes that follow the screen.
 */
public class DisplayUtil {

    /**
     * The height of a sponsorship's big banner: half the screen width, so a 2:1 banner spans the
     * width.
     */
    public static int getBannerHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels / 2;
    }
}
