/*
 * Runs InterstitialAdImpl against a local AdServer and the AdMob classes, whose MobileAds serves
 * only the ad unit ids a test lists. setUp initializes the session and starts the server at the
 * session's URL. It registers unit IT1 as active and live, with one admob network whose unit_id is
 * served, and hangs a listener on the ad that turns each callback into a string in events. Each
 * test triggers loads or shows, waits with Async.await, which idles the main looper until the
 * posted callbacks run, and compares the ordered event list.
 */
package com.fendabex.adiscope.core.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.AdiscopeSession;
import com.fendabex.adiscope.interstitial.InterstitialAdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AdServer;
import testsupport.Async;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdImplTest {
    /**
     * Callbacks append in arrival order as the callback name plus its arguments, for example
     * "failedToShow IT1 INTERNAL_ERROR", so assertions check both which events came and their
     * order.
     */
    private final List<String> events = new ArrayList<>();
    private AdServer server;
    private InterstitialAdImpl interstitial;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdiscopeSession.getInstance().initialize(activity, "media1", "secret1", "user1", "NO");
        // Started after initialize because the server address is read from the session, which must
        // already hold its URL.
        server = AdServer.start(AdiscopeSession.getInstance().getServerUrl());
        putUnit("IT1", "{active:true,live:true,networks:[{name:'admob',serverParameters:{unit_id:'ca-it'}}]}");
        // servedAdUnitIds is static and outlives a test, so it is cleared before "ca-it" is added;
        // that id matches IT1's unit_id, which makes an AdMob load succeed.
        MobileAds.servedAdUnitIds.clear();
        MobileAds.servedAdUnitIds.add("ca-it");

        interstitial = new InterstitialAdImpl(activity);
        interstitial.setInterstitialAdListener(new InterstitialAdListener() {
            public void onInterstitialAdLoaded() {
                events.add("loaded");
            }

            public void onInterstitialAdFailedToLoad(AdiscopeError error) {
                events.add("failedToLoad " + error.name());
            }

            public void onInterstitialAdOpened(String unitId) {
                events.add("opened " + unitId);
            }

            public void onInterstitialAdClosed(String unitId) {
                events.add("closed " + unitId);
            }

            public void onInterstitialAdFailedToShow(String unitId, AdiscopeError error) {
                events.add("failedToShow " + unitId + " " + error.name());
            }
        });
    }

    @After
    public void tearDown() {
        // Stopped after every test; the next setUp starts a new server at the same session URL.
        server.stop();
    }

    @Test
    public void loadsAndShowsAnInterstitial() {
        interstitial.load("IT1");
        // The load's answer is posted to the main looper, so nothing is recorded until await idles
        // it.
        Async.await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("loaded"), events);
        assertTrue(interstitial.isLoaded("IT1"));

        assertTrue(interstitial.show());
        // The adClose report reaches the server independently of the closed callback, so both are
        // awaited; the trailing space makes the prefix match the path exactly.
        Async.await(() -> events.contains("closed IT1")
                && server.received.stream().anyMatch(request -> request.startsWith("/v1/adClose ")));
        assertEquals(Arrays.asList("loaded", "opened IT1", "closed IT1"), events);
    }

    @Test
    public void loadsOneAtATimeAndShowsOncePerLoad() {
        // The second load is refused; the first goes on and loads.
        interstitial.load("IT1");
        // The second load comes while the first is still in progress, so it is refused. Its
        // failure is recorded before the first load's posted success, which gives the expected
        // order.
        interstitial.load("IT1");
        Async.await(() -> events.size() == 2);
        assertEquals(Arrays.asList("failedToLoad INTERNAL_ERROR", "loaded"), events);

        events.clear();
        interstitial.show();
        Async.await(() -> events.contains("closed IT1"));
        // InterstitialAd clears its loaded flag on show, so with no load in between this second
        // show reports failedToShow with INTERNAL_ERROR.
        interstitial.show();
        Async.await(() -> events.size() == 3);
        assertEquals(Arrays.asList("opened IT1", "closed IT1", "failedToShow IT1 INTERNAL_ERROR"), events);
    }

    @Test
    public void aShowFailureWithNoErrorIsAMediationError() {
        // The callback is invoked directly with a null error, which the implementation reports as
        // MEDIATION_ERROR.
        interstitial.onAdFailedToShow("IT1", null, null, "no reason given");
        Async.await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("failedToShow IT1 MEDIATION_ERROR"), events);
    }

    @Test
    public void loadEndsByTheUnitsSettings() {
        // Each load is awaited before the next because a load made while another runs is refused.
        // OFF is inactive, which gives SERVER_SETTING_ERROR. EMPTY has no networks and NO_ADAPTER
        // names only unity, so both give NO_FILL. IT1 still loads afterwards.
        putUnit("OFF", "{active:false,live:true,networks:[{name:'admob',serverParameters:{unit_id:'ca-it'}}]}");
        putUnit("EMPTY", "{active:true,live:true,networks:[]}");
        putUnit("NO_ADAPTER", "{active:true,live:true,networks:[{name:'unity'}]}");

        interstitial.load("OFF");
        Async.await(() -> events.size() == 1);
        interstitial.load("EMPTY");
        Async.await(() -> events.size() == 2);
        interstitial.load("NO_ADAPTER");
        Async.await(() -> events.size() == 3);
        interstitial.load("IT1");
        Async.await(() -> events.size() == 4);
        assertEquals(Arrays.asList("failedToLoad SERVER_SETTING_ERROR", "failedToLoad NO_FILL", "failedToLoad NO_FILL", "loaded"), events);
    }

    private void putUnit(String unitId, String json) {
        // Gson's JsonParser parses leniently, which lets the unit JSON use unquoted keys and
        // single quotes.
        server.interstitialUnits.put(unitId, JsonParser.parseString(json).getAsJsonObject());
    }
}
