package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.content.Context;

import com.fendabex.adiscope.util.ResId;

/**
 * The offerwall's theme: its colour is the colour resource named after the theme, and its other
 * resources are named by the theme followed by a suffix, such as nps_blue_bg_round.
 */
public class OfferwallStyles {
    private static final String THEME = "nps_blue";

    public static int getThemedDrawableId(Context context, String suffix) {
        return ResId.getDrawableId(context, THEME + suffix);
    }

    public static int getThemedColor(Context context, String suffix) {
        return context.getResources().getColor(ResId.getColorId(context, THEME + suffix));
    }

    public static int getThemeColor(Context context) {
        return getThemedColor(context, "");
    }
}
