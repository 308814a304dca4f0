package com.fendabex.adiscope.core.offerwall.adv.act;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.fendabex.adiscope.core.log.Logger;
import com.fendabex.adiscope.core.model.adv.OfferwallInfo;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.network.NetworkService;
import com.fendabex.adiscope.core.offerwall.adv.list.OfferwallBaseFragment;
import com.fendabex.adiscope.core.offerwall.adv.list.OfferwallListFragment;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.util.List;

/**
 * The offerwall screen of one unit, which a game starts with the unit id in EXTRA_UNIT_ID. It
 * fetches the unit's offerwall from the ad server, then shows it in OfferwallListFragment. When an
 * opened item returns, it fetches the offerwall again and refreshes the list. A failed fetch closes
 * the screen.
 */
public class AdvancedOfferwallActivity extends FragmentActivity {
    public static final String EXTRA_UNIT_ID = "unitId";

    private static String unitId;

    private OfferwallInfo offerwallInfo;
    private OfferwallBaseFragment fragment;

    /** The unit of the offerwall shown last. */
    public static String getUnitId() {
        return unitId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unitId = getIntent().getStringExtra(EXTRA_UNIT_ID);
        load();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        load();
    }

    private void load() {
        NetworkService.client().execute(NetworkService.requestBuilder().buildOfferwall(unitId), new Callback<OfferwallInfo>() {
            @Override
            public void onResponse(Executor<OfferwallInfo> executor, Response<OfferwallInfo> response) {
                if (!response.isSuccessful()) {
                    Logger.warn("Fail to load the offerwall of " + unitId + ". response.code() : " + response.code());
                    finish();
                    return;
                }
                offerwallInfo = response.body();
                if (fragment == null) {
                    fragment = OfferwallListFragment.newInstance();
                    // Allowing state loss drops the fragment when the screen was left while loading.
                    getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitAllowingStateLoss();
                } else {
                    fragment.refresh();
                }
            }

            @Override
            public void onFailure(Executor<OfferwallInfo> executor, Throwable throwable) {
                Logger.warn("Fail to load the offerwall of " + unitId + " : " + throwable);
                finish();
            }
        });
    }

    public OfferwallInfo getOfferwallInfo() {
        return offerwallInfo;
    }

    public List<String> getAdTypeNames() {
        return offerwallInfo.getAdTypeNames();
    }

    public List<SponsorshipItem> getSponsorshipItems() {
        return offerwallInfo.getSponsorshipItems();
    }

    public List<OfferwallItem> getCpeItems() {
        return offerwallInfo.getCpeItems();
    }

    public List<OfferwallItem> getCpiItems() {
        return offerwallInfo.getCpiItems();
    }

    public List<OfferwallItem> getCpaItems() {
        return offerwallInfo.getCpaItems();
    }

    public List<OfferwallItem> getCpsItems() {
        return offerwallInfo.getCpsItems();
    }

    public long getTotalReward() {
        return offerwallInfo.getTotalReward();
    }
}
