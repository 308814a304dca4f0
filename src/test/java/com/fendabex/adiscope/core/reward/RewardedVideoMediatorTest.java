/*
 * Runs RewardedVideoMediator against a local AdServer and MobileAds, which serves only listed ad
 * unit ids. setUp gives the server media info with load and network timeouts, plus a unit RV1
 * whose single admob network is served, grants a client reward and pays 5 gem. A listener records
 * each callback as a string in events. Tests load and show through the mediator, wait with
 * Async.await, and compare the event order and the requests the server received.
 */
package com.fendabex.adiscope.core.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.AdiscopeSession;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.reward.RewardedVideoAdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.JsonObject;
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
public class RewardedVideoMediatorTest {
    private final List<String> events = new ArrayList<>();
    private AdServer server;
    private RewardedVideoMediator mediator;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdiscopeSession.getInstance().initialize(activity, "media1", "secret1", "user1", "NO");
        server = AdServer.start(AdiscopeSession.getInstance().getServerUrl());
        // Media info lists both admob and unity with their timeouts, alongside a load timeout for
        // the whole rewarded video.
        server.mediaInfo = json("{rvLoadTimeoutSecond:20,networks:{admob:{name:'admob',networkTimeout:10},unity:{name:'unity',networkTimeout:10}}}");
        // rewardUnit and rewardAmount surface as "rewarded RV1 gem 5". clientReward true on the
        // admob network is why a /v1/clientReward request is expected after the show.
        server.units.put("RV1", json("{active:true,live:true,rewardUnit:'gem',rewardAmount:5,networks:[{name:'admob',clientReward:true,serverParameters:{unit_id:'ca-rv'}}]}"));
        // The served set is static, so it is reset each test before "ca-rv" is added.
        MobileAds.servedAdUnitIds.clear();
        MobileAds.servedAdUnitIds.add("ca-rv");

        mediator = new RewardedVideoMediator(activity);
        mediator.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            public void onRewardedVideoAdLoaded(String unitId) {
                events.add("loaded " + unitId);
            }

            public void onRewardedVideoAdFailedToLoad(String unitId, AdiscopeError error) {
                events.add("failedToLoad " + unitId + " " + error.name());
            }

            public void onRewardedVideoAdOpened(String unitId) {
                events.add("opened " + unitId);
            }

            public void onRewardedVideoAdClosed(String unitId) {
                events.add("closed " + unitId);
            }

            public void onRewarded(String unitId, RewardItem rewardItem) {
                events.add("rewarded " + unitId + " " + rewardItem.getType() + " " + rewardItem.getAmount());
            }

            public void onRewardedVideoAdFailedToShow(String unitId, AdiscopeError error) {
                events.add("failedToShow " + unitId + " " + error.name());
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadsAndShowsARewardedVideo() {
        mediator.load("RV1");
        Async.await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("loaded RV1"), events);
        assertTrue(mediator.isLoaded("RV1"));

        assertTrue(mediator.show());
        // The videoStats and clientReward requests arrive at the server independently of the
        // closed callback, so all three are awaited.
        Async.await(() -> events.contains("closed RV1") && received("/v1/videoStats") && received("/v1/clientReward"));
        assertEquals(Arrays.asList("loaded RV1", "opened RV1", "rewarded RV1 gem 5", "closed RV1"), events);
        // A show uses up the loaded ad; isLoaded stays false until another load succeeds.
        assertFalse(mediator.isLoaded("RV1"));
        // The clientReward request body carries the user id passed to initialize, "user1".
        assertTrue(server.received.stream().anyMatch(request -> request.startsWith("/v1/clientReward ")
                && request.contains("\"userId\":\"user1\"")));
    }

    @Test
    public void aLoadMadeWhileAShowIsPendingRunsOnceTheAdOpens() {
        mediator.load("RV1");
        Async.await(() -> !events.isEmpty());
        mediator.show();
        // This load comes while the show is still pending on the main looper. It must produce a
        // second "loaded RV1" after the ad closes, hence lastIndexOf greater than 0.
        mediator.load("RV1");
        Async.await(() -> events.contains("closed RV1") && events.lastIndexOf("loaded RV1") > 0);
        assertTrue(mediator.isLoaded("RV1"));
    }

    @Test
    public void showBeforeAnyLoadFails() {
        mediator.show();
        Async.await(() -> !events.isEmpty());
        // The double space is where the unit id would go; nothing was loaded, so the mediator has
        // none to report.
        assertEquals(Arrays.asList("failedToShow  SHOW_CALLED_BEFORE_LOAD"), events);
    }

    @Test
    public void loadEndsByTheUnitsSettingsAndNetworks() {
        server.units.put("OFF", json("{active:false,live:true,networks:[{name:'admob',serverParameters:{unit_id:'ca-rv'}}]}"));
        server.units.put("RV2", json("{active:true,live:true,networks:[{name:'unity'},{name:'admob',serverParameters:{unit_id:'ca-rv'}}]}"));
        server.units.put("RV3", json("{active:true,live:true,networks:[{name:'admob',serverParameters:{unit_id:'ca-unserved'}}]}"));

        // count is captured anew each pass, so each wait ends once that load adds an event. OFF is
        // inactive, giving SERVER_SETTING_ERROR. RV2 lists unity before admob and still loads
        // through admob. RV3's unit id is not served, so AdMob reports no fill and the mediator
        // gives MEDIATION_ERROR.
        for (String unitId : new String[]{"OFF", "RV2", "RV3"}) {
            int count = events.size();
            mediator.load(unitId);
            Async.await(() -> events.size() > count);
        }
        assertEquals(Arrays.asList("failedToLoad OFF SERVER_SETTING_ERROR", "loaded RV2", "failedToLoad RV3 MEDIATION_ERROR"), events);
    }

    private boolean received(String path) {
        // Matching the path plus a space excludes longer paths that share the same prefix.
        return server.received.stream().anyMatch(request -> request.startsWith(path + " "));
    }

    private static JsonObject json(String text) {
        // JsonParser parses leniently, so the fixtures can use unquoted keys and single quotes.
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
