package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.fendabex.adiscope.core.log.Logger;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.offerwall.adv.holder.BaseViewHolder;
import com.fendabex.adiscope.util.ResId;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Texts, type markers and images of the offerwall rows.
 */
public class OfferwallUtil {
    private static final ExecutorService imageLoader = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The amount and the unit, such as "1,500 Gold"; grouping puts separators between thousands.
     */
    public static String formatTotalReward(long totalReward, String rewardUnit, boolean grouping) {
        return String.format(Locale.US, grouping ? "%,d %s" : "%d %s", totalReward, rewardUnit).trim();
    }

    public static String formatReward(OfferwallItem item) {
        return formatTotalReward(item.getRewardAmount(), item.getRewardUnit(), true);
    }

    public static String formatSponsorshipReward(SponsorshipItem item) {
        return formatTotalReward(item.getRewardAmount(), item.getRewardUnit(), true);
    }

    /**
     * The marker of an ad type, such as nps_bg_campaign_type_cpi for CPI; 0 for an unknown type.
     */
    public static int getCampaignTypeBackground(Context context, String adType) {
        return ResId.getDrawableId(context, "nps_bg_campaign_type_" + adType.toLowerCase(Locale.US));
    }

    /**
     * A sponsorship of type SP_CPI is marked as a CPI campaign.
     */
    public static int getSponsorshipTypeBackground(Context context, String adType) {
        return getCampaignTypeBackground(context, adType.replace("SP_", ""));
    }

    /**
     * Downloads the image off the main thread, then shows it only if the holder still shows the
     * row it showed when the load began.
     */
    public static void loadImage(final ImageView imageView, final String url, final BaseViewHolder holder) {
        final int position = holder.position;
        imageLoader.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (holder.position == position) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (IOException e) {
                    Logger.warn("Fail to load image " + url + " : " + e);
                }
            }
        });
    }
}
