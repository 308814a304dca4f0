/*
 * Stand-in for the Play Store app's in-app billing service (billing version 3) and its buy screen,
 * which can't be had here. IabHelper binds it with the Play Store's bind action and asks it through
 * IInAppBillingService. It answers unpaid: nothing is owned, and the buy screen ends cancelled.
 * The buy screen is an activity intent (ACTION_BUY) sent through the buy intent's PendingIntent;
 * the device's part (tests: testsupport.Device) hands it to answerBuyScreen and gives the answer
 * to the activity that started it.
 */
package standin;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class PlayBilling extends IInAppBillingService.Stub {
    /** The Play Store's package, and the action that binds its billing service. */
    public static final String PACKAGE = "com.android.vending";
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    /** The buy screen's action; its extras are "sku", "type" and "developerPayload". */
    public static final String ACTION_BUY = "standin.PlayBilling.BUY";

    protected static final int OK = 0;
    protected static final int USER_CANCELED = 1;
    protected static final int BILLING_UNAVAILABLE = 3;
    protected static final int ITEM_ALREADY_OWNED = 7;
    protected static final int ITEM_NOT_OWNED = 8;

    protected final Context context;

    public PlayBilling(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : BILLING_UNAVAILABLE;
    }

    /** An item that is owned can't be bought again until it is consumed. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        for (String purchaseData : owned(type).keySet()) {
            if (sku.equals(field(purchaseData, "productId"))) {
                answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                return answer;
            }
        }
        Intent buyScreen = new Intent(ACTION_BUY).setPackage(PACKAGE)
                .putExtra("sku", sku).putExtra("type", type).putExtra("developerPayload", developerPayload);
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyScreen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /** All owned purchases of the type at once, so no continuation token. */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Map<String, String> owned = owned(type);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.keySet()));
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(owned.values()));
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return consume(purchaseToken) ? OK : ITEM_NOT_OWNED;
    }

    /** The buy screen's answer, as its result code and data: the user cancels. */
    public Instrumentation.ActivityResult answerBuyScreen(Intent buyScreen) {
        return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", USER_CANCELED));
    }

    /** The owned purchases of the type, each purchase's data (JSON) to its signature: none. */
    protected Map<String, String> owned(String type) {
        return Collections.emptyMap();
    }

    /** Consumes the owned purchase of this token; false when none is owned. */
    protected boolean consume(String purchaseToken) {
        return false;
    }

    private static String field(String json, String name) {
        try {
            return new JSONObject(json).optString(name);
        } catch (JSONException e) {
            return null;
        }
    }
}
