/*
 * Drives the Google Play purchase store in Robolectric. It runs against a PlatformServer at the
 * pp_server_https address and a PlayBilling installed on the device, and a recorder callback
 * queues each outcome into heard. Each test starts a call on store and lets Device or Async move
 * the started activities and background work along. It then takes outcomes in order through
 * heard(), which waits for the oldest one and removes it. Paid flows install PaidPlayBilling.
 * Other tests stop the server, reroute the verify endpoint, or call createPaymentException
 * directly to check how billing result codes become exceptions.
 */
package com.brareno.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.brareno.PPActivity;
import com.brareno.R;
import com.brareno.app.util.PPAppUtil;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.exception.model.PayErrorCode;
import com.brareno.purchase.google.PPPurchaseStoreGoogle;
import com.brareno.purchase.google.fragment.PPPurchaseGoogleFragment;
import com.brareno.purchase.google.util.IabResult;
import com.brareno.purchase.internal.PPPurchaseStore;
import com.brareno.purchase.model.PPStore;
import com.brareno.purchase.model.ProductType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.PlatformServer;
import standin.PlayBilling;
import testsupport.Async;
import testsupport.Device;
import testsupport.HostActivity;
import testsupport.PaidPlayBilling;

@RunWith(RobolectricTestRunner.class)
public class PPPurchaseStoreTest {
    /**
     * Recorder callbacks fill this list and heard() drains it from the front, so the order of
     * assertions must match the order in which callbacks fire.
     */
    private final List<Object> heard = new ArrayList<>();
    private Application app;
    private PlatformServer server;
    private HostActivity host;
    private PlayBilling billing;
    private PPPurchaseStore<?> store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PPBase.Factory.getInstance().init(app);
        PPPurchaseConfig.setStore(PPStore.GOOGLEPLAY);
        server = PlatformServer.start(PPAppUtil.getString(app, "pp_server_https"));
        billing = new PlayBilling(app);
        Device.installPlayStore(billing);
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Fetched after setStore(GOOGLEPLAY), so this is the Google Play store whose fragment and
        // exceptions the tests expect.
        store = PPPurchaseConfig.getPurchaseStore();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void buyingEndsCancelledWhenUnpaid() {
        store.purchase(host, "gold_100", "user-1", recorder());
        // runForResult plays out the screens started from host and returns the result to it. With
        // the default PlayBilling the purchase ends as a cancel.
        Activity shown = Device.runForResult(host);
        assertTrue(((PPActivity) shown).getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PPPurchaseGoogleFragment);
        assertTrue(heard() instanceof PPCancelException);
    }

    @Test
    public void buyScreenResultReachesTheActivityRecreatedWhileItWasOpen() {
        store.purchase(host, "gold_100", "user-1", recorder());
        // Waits until the store asks host to start PPActivity, then builds that activity by hand
        // from the same intent so the test controls its lifecycle.
        Async.await(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        ActivityController<PPActivity> screen = Robolectric.buildActivity(PPActivity.class, started.intent).setup();
        Async.await(() -> shadowOf(screen.get()).peekNextStartedActivityForResult() != null);
        Intent buyScreen = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // The buy screen is launched through an IntentSender, so its request code is read from the
        // last intent-sender request, not from the started-intent record.
        int requestCode = shadowOf(screen.get()).getLastIntentSenderRequest().requestCode;

        // recreate acts like a rotation while the buy screen is open. Idling the main looper lets
        // the new instance finish setting up, and the null check shows it does not launch a second
        // buy screen.
        PPActivity rotated = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a second buy screen", shadowOf(rotated).peekNextStartedActivityForResult());
        Instrumentation.ActivityResult answer = billing.answerBuyScreen(buyScreen);
        // The answer meant for the old instance is delivered to the recreated one with the
        // original request code. That instance must finish and pass its own result back to host,
        // where the default billing answer ends as a cancel.
        shadowOf(rotated).callOnActivityResult(requestCode, answer.getResultCode(), answer.getResultData());
        assertTrue(rotated.isFinishing());
        shadowOf(host).receiveResult(started.intent, shadowOf(rotated).getResultCode(), shadowOf(rotated).getResultIntent());
        assertTrue(heard() instanceof PPCancelException);
    }

    @Test
    public void recoveringUnfinishedPurchasesAnswersAnEmptyList() {
        // A fresh server has no open purchases, so success carries an empty list rather than a
        // failure.
        store.recoverUnfinishedPurchases(app, recorder());
        assertEquals(Collections.emptyList(), heard());
    }

    @Test
    public void finishingAnUnknownPayIdFails() {
        // The server rejects a pay id it never issued, and the store reports this as a
        // PPPurchaseException carrying API_ERR_PAY_INVALID_PAY_ID.
        store.finishPurchase(app, "PAY-unknown", recorder());
        assertEquals(PayErrorCode.API_ERR_PAY_INVALID_PAY_ID.code, ((PPPurchaseException) heard()).getCode());
    }

    @Test
    public void payloadRequestOffersRetryWhenTheServerIsStopped() {
        // With the server down, the payload request fails and a dialog with pp_network_error
        // appears. Its negative button gives up with a PPCancelException, not a network error.
        server.stop();
        store.purchase(host, "gold_100", "user-1", recorder());
        Async.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.pp_network_error), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(heard() instanceof PPCancelException);
    }

    @Test
    public void paidPurchaseIsVerifiedThenFinishedOnce() throws Exception {
        // Replaces the PlayBilling installed in setUp so the buy screen returns a paid purchase
        // that goes on to server verification.
        Device.installPlayStore(new PaidPlayBilling(app));
        store.purchase(host, "gold_100", "user-1", recorder());
        Device.runForResult(host);
        IAPResult result = (IAPResult) heard();
        // Verification left the purchase open on the server under "open:" plus the pay id, holding
        // the same Google token that the result reports.
        assertEquals(result.getGooglePurchaseToken(), server.state.get("open:" + result.getPayId()));

        store.finishPurchase(app, result.getPayId(), recorder());
        assertEquals(true, heard());
        // Finishing the same pay id a second time fails as an unknown id, so a purchase can be
        // finished only once.
        store.finishPurchase(app, result.getPayId(), recorder());
        assertEquals(PayErrorCode.API_ERR_PAY_INVALID_PAY_ID.code, ((PPPurchaseException) heard()).getCode());
    }

    @Test
    public void verifyRefusedByTheServerFailsWithItsMessageAndNoDialog() throws Exception {
        // The verify route throws for every request. Its message must reach onFail as a plain
        // PPException, not a PPNetworkException, and no retry dialog may appear, so a refusal from
        // the server is kept apart from a connection failure.
        server.route("/iap/{app_id}/google/verify/v3", p -> {
            throw new IllegalStateException("Order refused");
        });
        Device.installPlayStore(new PaidPlayBilling(app));
        store.purchase(host, "gold_100", "user-1", recorder());
        Device.runForResult(host);
        PPException failure = (PPException) heard();
        assertFalse(failure instanceof PPNetworkException);
        assertEquals("Order refused", failure.getMessage());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void paymentErrorsMapCancelAndOwnedItems() {
        // Result codes 1 and -1005 both count as a user cancel. Code 7 becomes ITEM_NOT_CONSUME
        // for a consumable and ITEM_NOT_EFFECT when the product type is null.
        assertTrue(PPPurchaseStoreGoogle.createPaymentException(new IabResult(1, "canceled"), ProductType.CONSUMABLE, "gold_100") instanceof PPCancelException);
        assertTrue(PPPurchaseStoreGoogle.createPaymentException(new IabResult(-1005, "canceled"), ProductType.CONSUMABLE, "gold_100") instanceof PPCancelException);
        assertEquals(PayErrorCode.API_ERR_PAY_ITEM_NOT_CONSUME.code, code(new IabResult(7, "owned"), ProductType.CONSUMABLE));
        assertEquals(PayErrorCode.API_ERR_PAY_ITEM_NOT_EFFECT.code, code(new IabResult(7, "owned"), null));
    }

    /**
     * The cast makes a result that is not a PPPurchaseException fail the test with a
     * ClassCastException.
     */
    private static int code(IabResult result, ProductType productType) {
        return ((PPPurchaseException) PPPurchaseStoreGoogle.createPaymentException(result, productType, "gold_100")).getCode();
    }

    /** Waits for the next outcome: the success's data or the failure. */
    private Object heard() {
        // Blocks until a callback has queued something. remove(0) takes the oldest entry, so
        // successive calls read outcomes in the order they arrived.
        Async.await(() -> !heard.isEmpty());
        return heard.remove(0);
    }

    /**
     * Generic so one recorder fits any result type. Successes and failures land in the same list,
     * so tests tell them apart by the entry's type.
     */
    private <T> PPCallback<T> recorder() {
        return new PPCallback<T>() {
            @Override
            public void onSuccess(T data) {
                heard.add(data);
            }

            @Override
            public void onFail(PPException e) {
                heard.add(e);
            }
        };
    }
}
