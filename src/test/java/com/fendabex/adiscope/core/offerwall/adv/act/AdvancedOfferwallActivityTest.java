/*
 * Opens AdvancedOfferwallActivity under Robolectric against a local AdServer and checks what its
 * OfferwallListFragment shows. setOfferwall stores a unit's offerwall JSON on the server. open
 * launches the activity with the unit id extra and waits until the fragment has a view. rows and
 * text read the shown titles and rewards back through the list adapter, finding views by name with
 * ResId. Tests then check row order, the total reward, item clicks and the reload that follows a
 * returned result, and item removal.
 */
package com.fendabex.adiscope.core.offerwall.adv.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.adiscope.core.AdiscopeSession;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.offerwall.adv.list.OfferwallListFragment;
import com.fendabex.adiscope.util.ResId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AdServer;
import testsupport.Async;

@RunWith(RobolectricTestRunner.class)
public class AdvancedOfferwallActivityTest {
    /**
     * A fresh server per test, stopped in tearDown; tests store offerwall JSON in its offerwalls
     * map by unit id.
     */
    private AdServer server;

    @Before
    public void setUp() throws IOException {
        // Initialized with the application context since no activity exists yet; the server then
        // starts at the session's URL.
        AdiscopeSession.getInstance().initialize(RuntimeEnvironment.getApplication(), "media1", "secret1", "user1", "NO");
        server = AdServer.start(AdiscopeSession.getInstance().getServerUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheOfferwallOfAUnit() {
        setOfferwall("unit1", true);
        AdvancedOfferwallActivity activity = open("unit1");
        ListView list = list(activity);

        // The hidden sponsorship is left out; the top-place CPI leads the recommend rows by priority.
        assertEquals(View.VISIBLE, list.getVisibility());
        // Shop 2 sets hideBigBanner, so only Shop 1 is shown. Offer 11 comes first among the CPI
        // rows, then Offer 13 (priority 1) before Offer 12 (priority 2). The CPA rows follow the
        // same rule: Offer 22 (1) before Offer 21 (2). Lower priority numbers come first.
        assertEquals(Arrays.asList("Shop 1|10 Gold", "Offer 11|110 Gold", "Offer 13|130 Gold", "Offer 12|120 Gold",
                "Offer 22|220 Gold", "Offer 21|210 Gold"), rows(list));
        // totalReward 1500 is shown with a grouping separator and the reward unit, as "1,500
        // Gold".
        assertEquals("1,500 Gold", text(fragment(activity).getView(), "tv_total_reward"));
        ImageView banner = list.getAdapter().getView(0, null, list).findViewById(id("iv_main_image"));
        // The banner image is fetched asynchronously from the server's placeholder URL, so the
        // test waits for a drawable rather than checking at once.
        Async.await(() -> banner.getDrawable() != null);
    }

    @Test
    public void showsOffersWithoutSponsorshipsAndHidesAnEmptyList() {
        setOfferwall("unit1", false);
        // An empty JSON object gives unit2 no items at all; its list is then INVISIBLE rather than
        // shown empty.
        server.offerwalls.put("unit2", new JsonObject());

        ListView list = list(open("unit1"));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("Offer 11|110 Gold", "Offer 13|130 Gold", "Offer 12|120 Gold", "Offer 22|220 Gold",
                "Offer 21|210 Gold"), rows(list));

        assertEquals(View.INVISIBLE, list(open("unit2")).getVisibility());
    }

    @Test
    public void clickOpensTheItemAndItsReturnReloads() {
        setOfferwall("unit1", true);
        AdvancedOfferwallActivity activity = open("unit1");
        ListView list = list(activity);

        // Row 0 is the sponsorship Shop 1. Clicking it starts an ACTION_VIEW for its linkUrl,
        // started for a result, and reports a sponsorshipClickBig event to the server.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, opened.intent.getAction());
        assertEquals("https://example.com/1", opened.intent.getDataString());
        Async.await(() -> server.received.stream().anyMatch(request -> request.startsWith("/v1/events/sponsorshipClickBig")));

        // Row 2 is Offer 13 (CPI priority 1), so its link ends in /13.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals("https://example.com/13", shadowOf(activity).getNextStartedActivityForResult().intent.getDataString());

        // The server's total is changed before the first click's result is delivered, so the 1,370
        // shown afterwards can only come from a fresh load triggered by that result.
        server.offerwalls.get("unit1").addProperty("totalReward", 1370);
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, null);
        Async.await(() -> text(fragment(activity).getView(), "tv_total_reward").equals("1,370 Gold"));
    }

    @Test
    public void removeItemTakesItsRowAway() {
        setOfferwall("unit1", true);
        AdvancedOfferwallActivity activity = open("unit1");
        ListView list = list(activity);

        // A top-place item and a recommended CPA item by their group, a sponsorship by its item id.
        fragment(activity).removeItem((OfferwallItem) list.getAdapter().getItem(1));
        // After row 1 (Offer 11) is removed the rows shift, so index 3 is now Offer 22. The
        // sponsorship is then matched by itemId 1 alone, leaving Offer 13, Offer 12 and Offer 21.
        fragment(activity).removeItem((OfferwallItem) list.getAdapter().getItem(3));
        fragment(activity).removeItem(new Gson().fromJson("{sponsorshipItem:{itemId:1}}", OfferwallItem.class));
        assertEquals(Arrays.asList("Offer 13|130 Gold", "Offer 12|120 Gold", "Offer 21|210 Gold"), rows(list));
    }

    /** Two sponsorships (the second hides its banner) or none, three CPI items (11 top place) and two CPA items. */
    private void setOfferwall(String unitId, boolean sponsorships) {
        // Lenient JSON with unquoted names. When sponsorships is false the sponsorshipItems key is
        // left out entirely rather than set to an empty array.
        String json = "{offerwallDefaultConfig:[{name:CPI},{name:CPA}],bestAdsConfig:[{name:CPI,exposureCount:3},"
                + "{name:CPA,exposureCount:2}],cpeCount:2,cpaCount:2,adTypeNames:[CPI,CPA],totalReward:1500,"
                + (sponsorships ? "sponsorshipItems:[" + sponsorship(1, false) + "," + sponsorship(2, true) + "]," : "")
                + "cpiItems:[" + item(11, "CPI", 3, true) + "," + item(12, "CPI", 2, false) + "," + item(13, "CPI", 1, false)
                + "],cpaItems:[" + item(21, "CPA", 2, false) + "," + item(22, "CPA", 1, false) + "]}";
        server.offerwalls.put(unitId, JsonParser.parseString(json).getAsJsonObject());
    }

    private static String sponsorship(int id, boolean hideBigBanner) {
        return "{itemId:" + id + ",adType:SP_CPI,advertiserName:'Shop " + id + "',rewardAmount:" + id * 10
                + ",rewardUnit:Gold,hideBigBanner:" + hideBigBanner + ",mainImgUrl:'" + image() + "',linkUrl:'https://example.com/" + id + "'}";
    }

    private static String item(int id, String adType, int priority, boolean topPlace) {
        // groupId, title, reward and link all derive from id, so item 13 shows "Offer 13|130 Gold"
        // and links to /13. A lower priority number sorts earlier.
        return "{groupId:" + id + ",adType:" + adType + ",title:'Offer " + id + "',rewardAmount:" + id * 10
                + ",rewardUnit:Gold,priority:" + priority + ",topPlace:" + topPlace + ",iconUrl:'" + image()
                + "',linkUrl:'https://example.com/" + id + "'}";
    }

    private static String image() {
        // Image URLs point at the server started in setUp, so icon and banner loads go to it.
        return AdiscopeSession.getInstance().getServerUrl() + "/images/placeholder.png";
    }

    private static AdvancedOfferwallActivity open(String unitId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvancedOfferwallActivity.class)
                .putExtra(AdvancedOfferwallActivity.EXTRA_UNIT_ID, unitId);
        AdvancedOfferwallActivity activity = Robolectric.buildActivity(AdvancedOfferwallActivity.class, intent).setup().get();
        // setup() alone does not wait for the fragment and its view, so open waits until both
        // exist before returning.
        Async.await(() -> fragment(activity) != null && fragment(activity).getView() != null);
        return activity;
    }

    private static OfferwallListFragment fragment(AdvancedOfferwallActivity activity) {
        // The fragment is looked up in the activity's android.R.id.content container.
        return (OfferwallListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static ListView list(AdvancedOfferwallActivity activity) {
        return fragment(activity).getView().findViewById(id("list_content"));
    }

    /** Each row's title and reward; the footer is left out. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // getCount includes footer views; with no headers the footers come last, so stopping short
        // of them leaves only item rows.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, "tv_title") + "|" + text(row, "tv_reward"));
        }
        return rows;
    }

    private static String text(View view, String idName) {
        return ((TextView) view.findViewById(id(idName))).getText().toString();
    }

    private static int id(String name) {
        // View ids are resolved by name at runtime through ResId rather than through a generated R
        // class.
        return ResId.getId(RuntimeEnvironment.getApplication(), name);
    }
}
