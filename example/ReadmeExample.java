/*
 * Drives the platform and ad SDKs end to end inside a Robolectric test: run starts PlatformServer
 * and AdServer on the addresses the SDKs read from string resources, fills their state, then
 * initialises both SDKs on a HostActivity and walks purchases, push, local pushes, logout,
 * rewarded video, interstitial and offerwall in that order. Each platform call gets its own
 * Printed callback, and each ad call shares the adDone flag. Every call is followed by an await on
 * that callback's or flag's condition before the next one starts. Results of screens started for a
 * result reach their callbacks through HostActivity, which hands them to PPCallbackManager.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.app.util.PPAppUtil;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.purchase.PPPurchaseConfig;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.internal.PPPurchaseStore;
import com.brareno.purchase.model.PPStore;
import com.brareno.push.api.PPPushApi;
import com.brareno.push.api.model.PushTopic;
import com.brareno.push.api.model.RegisterTokenResult;
import com.brareno.push.helper.PPLocalPushHelper;
import com.brareno.push.util.PPFcmUtil;
import com.brareno.sns.PPSnsGoogle;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.AdiscopeSession;
import com.fendabex.adiscope.core.interstitial.InterstitialAdImpl;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.reward.RewardedVideoMediator;
import com.fendabex.adiscope.interstitial.InterstitialAdListener;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.reward.RewardedVideoAdListener;
import com.fendabex.adiscope.util.ResId;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.AdServer;
import standin.PlayBilling;
import standin.PlatformServer;
import testsupport.Async;
import testsupport.Device;

/**
 * The README's example. It plays the game's part under Robolectric, which stands in for Android:
 * it starts the stand-ins, creates a plain host activity, calls each SDK entry once and prints each
 * outcome as it arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    /** The game's activity: it hands its activity results to the platform SDK. */
    public static class HostActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The boolean answer is ignored. Request codes PPCallbackManager never registered
            // return false and do nothing. A registered callback is removed as it fires, so a
            // second result for the same code is also dropped.
            PPCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Prints the outcome of a platform call; done once it has one. */
    static class Printed<T> extends PPCallback<T> {
        /**
         * Label that leads each printed line, e.g. "PPPushApi.updatePushAllow(true)".
         */
        final String call;
        /**
         * Set by either terminal outcome only. The no-arg constructor wraps no callback, so the
         * inherited onPrepare and onComplete do nothing and leave it false.
         */
        boolean done;

        Printed(String call) {
            this.call = call;
        }

        @Override
        public void onSuccess(T data) {
            // Gson renders the data itself. A Void call succeeds with null and prints "null"; a
            // Boolean prints "true" or "false".
            System.out.println(call + " -> onSuccess(" + new Gson().toJson(data) + ")");
            done = true;
        }

        @Override
        public void onFail(PPException e) {
            // Only the exception's simple class name and message are shown, e.g.
            // "PPCancelException: Canceled" when PPCallbackManager found no PPException in the
            // result.
            System.out.println(call + " -> onFail(" + e.getClass().getSimpleName() + ": " + e.getMessage() + ")");
            done = true;
        }
    }

    /**
     * Shared by the rewarded-video and interstitial listeners. It is an instance field, which is
     * why those two methods are not static.
     */
    private boolean adDone;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // pp_server_https is the same resource PPNetwork.execute reads for HTTPS requests, so
        // every platform request goes to this server.
        PlatformServer platformServer = PlatformServer.start(PPAppUtil.getString(app, "pp_server_https"));
        // The offerwall image URL in setUpStandIns is built from this same resource, so its images
        // point at this server too.
        AdServer adServer = AdServer.start(PPAppUtil.getString(app, "adiscope_server_url"));
        try {
            // The servers' state is in place before any SDK call, so the first requests already
            // see it.
            setUpStandIns(platformServer, adServer);
            Device.installPlayStore(new PlayBilling(app));
            // setup() takes the activity through create, start and resume. This host is the
            // activity passed to every SDK call below.
            HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

            // The game's set-up of both SDKs.
            PPBase.Factory.getInstance().init(host);
            // Set before purchases asks PPPurchaseConfig for its purchase store.
            PPPurchaseConfig.setStore(PPStore.GOOGLEPLAY);
            AdiscopeSession.getInstance().initialize(host, "media1", "secret1", "user1", "NO");

            purchases(host);
            push(app);
            localPushes(app);

            // The type is Void, so a successful logout prints "onSuccess(null)".
            Printed<Void> logout = new Printed<>("PPSnsGoogle.logout");
            PPSnsGoogle.logout(host, logout);
            Device.runForResult(host);
            await(logout);

            // The ad steps wait on adDone instead of Printed, because their listeners are not
            // PPCallbacks.
            rewardedVideo(host);
            interstitial(host);
            offerwall(host);
        } finally {
            // Runs even when a step throws, so neither server outlives the test.
            platformServer.stop();
            adServer.stop();
        }
    }

    /** The servers' state, and the device: a signed-in Google account, the ads AdMob serves. */
    private static void setUpStandIns(PlatformServer platformServer, AdServer adServer) {
        Map<String, Object> personalPush = new HashMap<>();
        personalPush.put("memberId", 123456L);
        // One hour after now: 3,600,000 ms added to the current epoch millis.
        personalPush.put("nextPushTime", System.currentTimeMillis() + 3600000L);
        personalPush.put("cycleCnt", 3);
        personalPush.put("pushTitle", "Daily gift");
        personalPush.put("pushBody", "Come back for free coins");
        platformServer.state.put("push_personal_yn", "Y");
        platformServer.state.put("push_personal_config", personalPush);
        platformServer.state.put("topics", Arrays.asList("notice", "event"));

        adServer.mediaInfo = json("{rvLoadTimeoutSecond:20,networks:{admob:{name:'admob',networkTimeout:10}}}");
        // RV1, IT1 and OW1 are the unit ids that rewardedVideo, interstitial and offerwall ask for
        // later.
        adServer.units.put("RV1", json("{active:true,live:true,rewardUnit:'gem',rewardAmount:5,"
                + "networks:[{name:'admob',clientReward:true,serverParameters:{unit_id:'ca-rv'}}]}"));
        adServer.interstitialUnits.put("IT1", json("{active:true,live:true,networks:[{name:'admob',serverParameters:{unit_id:'ca-it'}}]}"));
        // Built from adiscope_server_url, the same address AdServer was started on in run, so
        // every item's image URL points at that server.
        String image = PPAppUtil.getString(RuntimeEnvironment.getApplication(), "adiscope_server_url") + "/images/placeholder.png";
        adServer.offerwalls.put("OW1", json("{offerwallListTop:false,offerwallDefaultConfig:[{name:CPI}],"
                + "bestAdsConfig:[{name:CPI,exposureCount:2},{name:CPA,exposureCount:1}],cpeCount:2,cpaCount:1,"
                + "adTypeNames:[CPI,CPA],totalReward:1500,"
                + "sponsorshipItems:[{itemId:1,adType:SP_CPI,advertiserName:'Card shop',eventDetail:'Install and win',"
                + "paymentCondition:'On install',rewardAmount:300,rewardUnit:Gold,mainImgUrl:'" + image + "',linkUrl:'https://example.com/1'}],"
                + "cpiItems:[{groupId:11,adType:CPI,title:'Puzzle game',actionDescription:'Install',rewardAmount:500,rewardUnit:Gold,"
                + "priority:1,topPlace:true,topPlacePriority:1,iconUrl:'" + image + "',linkUrl:'https://example.com/11'},"
                + "{groupId:12,adType:CPI,title:'Racing game',actionDescription:'Install',rewardAmount:400,rewardUnit:Gold,"
                + "priority:2,iconUrl:'" + image + "',linkUrl:'https://example.com/12'}],"
                + "cpaItems:[{groupId:21,adType:CPA,title:'Newsletter',actionDescription:'Sign up',rewardAmount:300,rewardUnit:Gold,"
                + "priority:1,iconUrl:'" + image + "',linkUrl:'https://example.com/21'}]}"));

        // A non-null account is set before PPSnsGoogle.logout runs.
        GoogleSignIn.signedInAccount = new GoogleSignInAccount();
        // These ids equal the unit_id serverParameters of RV1 ("ca-rv") and IT1 ("ca-it") above.
        MobileAds.servedAdUnitIds.add("ca-rv");
        MobileAds.servedAdUnitIds.add("ca-it");
    }

    /** The Play Store stand-in answers unpaid, so the purchase ends cancelled. */
    private static void purchases(Activity host) {
        PPPurchaseStore<?> store = PPPurchaseConfig.getPurchaseStore();
        Printed<IAPResult> bought = new Printed<>("PPPurchaseStore.purchase(gold_100)");
        // The outcome arrives through HostActivity's onActivityResult, which is why the host is
        // passed and a result is driven before the await.
        store.purchase(host, "gold_100", "example payload", bought);
        Device.runForResult(host);
        await(bought);
        Printed<List<IAPResult>> recovered = new Printed<>("PPPurchaseStore.recoverUnfinishedPurchases");
        // Starts only after the purchase outcome is printed, so the three store calls never
        // overlap.
        store.recoverUnfinishedPurchases(host, recovered);
        await(recovered);
        Printed<Boolean> finished = new Printed<>("PPPurchaseStore.finishPurchase(unknown payId)");
        // Printed sets done on failure too, so the wait ends whether or not the server knows this
        // id.
        store.finishPurchase(host, "unknown-pay-id", finished);
        await(finished);
    }

    private static void push(Application app) {
        // The token comes back directly rather than through a callback, and is then passed to
        // registerPushToken.
        String token = PPFcmUtil.getFcmToken(app);
        System.out.println("PPFcmUtil.getFcmToken -> " + token);
        Printed<RegisterTokenResult> registered = new Printed<>("PPPushApi.registerPushToken");
        PPPushApi.registerPushToken(token, registered);
        await(registered);
        Printed<Boolean> allowed = new Printed<>("PPPushApi.updatePushAllow(true)");
        PPPushApi.updatePushAllow(true, allowed);
        await(allowed);
        Printed<List<PushTopic>> topics = new Printed<>("PPPushApi.requestSubscribedToTopic");
        PPPushApi.requestSubscribedToTopic(topics);
        await(topics);
        Printed<String> reward = new Printed<>("PPPushApi.requestPushReward(p1)");
        PPPushApi.requestPushReward("p1", "{\"gold\":100}", reward);
        await(reward);
    }

    private static void localPushes(Application app) {
        Printed<Void> registered = new Printed<>("PPLocalPushHelper.checkAndRegisterLocalPushOnFirstLogin");
        // The alarms listed next are read from the application's AlarmManager shadow, so they show
        // whatever this call scheduled.
        PPLocalPushHelper.checkAndRegisterLocalPushOnFirstLogin(app, registered);
        await(registered);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            ShadowPendingIntent operation = shadowOf(alarm.operation);
            // Each alarm prints its PendingIntent's request code, its trigger time as a Date in
            // the default zone, and the intent's "message" extra, which prints "null" when absent.
            System.out.println("  alarm " + operation.getRequestCode() + " at " + new Date(alarm.getTriggerAtMs())
                    + ": " + operation.getSavedIntent().getStringExtra("message"));
        }
    }

    private void rewardedVideo(Activity host) {
        RewardedVideoMediator rewarded = new RewardedVideoMediator(host);
        rewarded.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            public void onRewardedVideoAdLoaded(String unitId) {
                print("onRewardedVideoAdLoaded(" + unitId + ")");
            }

            public void onRewardedVideoAdFailedToLoad(String unitId, AdiscopeError error) {
                print("onRewardedVideoAdFailedToLoad(" + unitId + ", " + error + ")");
            }

            // Opened and onRewarded only print and leave adDone alone, so the wait after show goes
            // on until the ad is closed or fails to show.
            public void onRewardedVideoAdOpened(String unitId) {
                System.out.println("RewardedVideoMediator -> onRewardedVideoAdOpened(" + unitId + ")");
            }

            public void onRewarded(String unitId, RewardItem rewardItem) {
                System.out.println("RewardedVideoMediator -> onRewarded(" + unitId + ", " + rewardItem.getType() + " " + rewardItem.getAmount() + ")");
            }

            public void onRewardedVideoAdClosed(String unitId) {
                print("onRewardedVideoAdClosed(" + unitId + ")");
            }

            public void onRewardedVideoAdFailedToShow(String unitId, AdiscopeError error) {
                print("onRewardedVideoAdFailedToShow(" + unitId + ", " + error + ")");
            }

            // Called by the load outcomes and by the terminal show outcomes; each of them ends the
            // current wait.
            private void print(String outcome) {
                System.out.println("RewardedVideoMediator -> " + outcome);
                adDone = true;
            }
        });
        // Reset before each phase. Otherwise the true left by the load outcome would end the wait
        // after show at once.
        adDone = false;
        rewarded.load("RV1");
        Async.await(() -> adDone);
        adDone = false;
        // Called only after the load outcome has been printed.
        rewarded.show();
        Async.await(() -> adDone);
    }

    private void interstitial(Activity host) {
        InterstitialAdImpl interstitial = new InterstitialAdImpl(host);
        interstitial.setInterstitialAdListener(new InterstitialAdListener() {
            public void onInterstitialAdLoaded() {
                print("onInterstitialAdLoaded()");
            }

            public void onInterstitialAdFailedToLoad(AdiscopeError error) {
                print("onInterstitialAdFailedToLoad(" + error + ")");
            }

            public void onInterstitialAdOpened(String unitId) {
                System.out.println("InterstitialAdImpl -> onInterstitialAdOpened(" + unitId + ")");
            }

            public void onInterstitialAdClosed(String unitId) {
                print("onInterstitialAdClosed(" + unitId + ")");
            }

            public void onInterstitialAdFailedToShow(String unitId, AdiscopeError error) {
                print("onInterstitialAdFailedToShow(" + unitId + ", " + error + ")");
            }

            private void print(String outcome) {
                System.out.println("InterstitialAdImpl -> " + outcome);
                adDone = true;
            }
        });
        // Same two-phase pattern as the rewarded video: reset, load, wait, then reset, show, wait.
        adDone = false;
        interstitial.load("IT1");
        Async.await(() -> adDone);
        adDone = false;
        interstitial.show();
        Async.await(() -> adDone);
    }

    private static void offerwall(Activity host) {
        host.startActivity(new Intent(host, AdvancedOfferwallActivity.class).putExtra(AdvancedOfferwallActivity.EXTRA_UNIT_ID, "OW1"));
        // Robolectric records startActivity instead of launching it, so the recorded intent, with
        // its EXTRA_UNIT_ID of "OW1", is taken back and built by hand.
        Intent started = shadowOf(host).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(AdvancedOfferwallActivity.class, started).setup().get();
        // The list is waited for, because it may not exist yet right after setup returns.
        Async.await(() -> screen.findViewById(ResId.getId(screen, "list_content")) != null);
        ListView rows = screen.findViewById(ResId.getId(screen, "list_content"));
        System.out.println("AdvancedOfferwallActivity(OW1) shows:");
        System.out.println("  total reward: " + ((TextView) screen.findViewById(ResId.getId(screen, "tv_total_reward"))).getText());
        // Footer views sit at the end of the adapter and are skipped. For example, a count of 5
        // with one footer prints rows 0 to 3.
        for (int i = 0; i < rows.getAdapter().getCount() - rows.getFooterViewsCount(); i++) {
            // A null convertView makes the adapter build a fresh row, whose title and reward texts
            // are then read.
            View row = rows.getAdapter().getView(i, null, rows);
            System.out.println("  row " + i + ": " + text(screen, row, "tv_title") + " | " + text(screen, row, "tv_reward"));
        }
    }

    private static String text(Activity screen, View row, String idName) {
        // String.valueOf turns the TextView's CharSequence into the printed text.
        return String.valueOf(((TextView) row.findViewById(ResId.getId(screen, idName))).getText());
    }

    private static void await(Printed<?> printed) {
        // Ends on either onSuccess or onFail, since both set done.
        Async.await(() -> printed.done);
    }

    private static JsonObject json(String json) {
        // parseString reads leniently, which is why the literals above can use unquoted names and
        // single quotes. Text that is not a JSON object throws at getAsJsonObject.
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
