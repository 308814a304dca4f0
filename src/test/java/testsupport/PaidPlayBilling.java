/*
 * A billing service that completes every buy. answerBuyScreen builds purchase data from the buy
 * screen's extras, signs it with an RSA key made per instance, and stores it under a fresh token.
 * owned lists stored purchases of one type for the service's purchase queries, and consume deletes
 * one by token. All three methods are synchronized on the instance, so the shared purchases map is
 * touched by one call at a time.
 */
package testsupport;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import standin.PlayBilling;

/**
 * The Play Store's billing stand-in set to paid, for tests only: the buy screen buys the asked
 * item, a purchase signed with the store's key that stays owned until it is consumed.
 */
public class PaidPlayBilling extends PlayBilling {
    /** Owned purchases by token: item type, purchase data and signature. */
    private final Map<String, String[]> purchases = new LinkedHashMap<>();
    /**
     * Generated once per instance; every purchase this object answers is signed with its private
     * half.
     */
    private final KeyPair key;

    public PaidPlayBilling(Context context) throws GeneralSecurityException {
        super(context);
        key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    @Override
    public synchronized Instrumentation.ActivityResult answerBuyScreen(Intent buyScreen) {
        try {
            // The token is both the map key and the purchaseToken inside the data, so consuming
            // with the token taken from a purchase removes exactly that purchase.
            String token = UUID.randomUUID().toString();
            // productId and developerPayload are copied from the buy screen's "sku" and
            // "developerPayload" extras, so the returned data names what the caller asked for.
            String data = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", context.getPackageName())
                    .put("productId", buyScreen.getStringExtra("sku"))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("developerPayload", buyScreen.getStringExtra("developerPayload"))
                    .put("purchaseToken", token).toString();
            // The signature covers the exact UTF-8 bytes of the data string returned alongside it.
            // NO_WRAP keeps the Base64 on one line.
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key.getPrivate());
            signer.update(data.getBytes("UTF-8"));
            String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            // Stored before the answer is returned, so owned lists the purchase from then on,
            // under the type from the "type" extra, until it is consumed.
            purchases.put(token, new String[] {buyScreen.getStringExtra("type"), data, signature});
            // RESPONSE_CODE OK with the data and signature extras, returned with RESULT_OK.
            return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", OK)
                    .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature));
        } catch (JSONException | GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            // The checked JSON, crypto and encoding failures are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected synchronized Map<String, String> owned(String type) {
        // A LinkedHashMap keeps purchases in buy order, mapping each purchase's data to its
        // signature.
        Map<String, String> owned = new LinkedHashMap<>();
        for (String[] purchase : purchases.values()) {
            if (purchase[0].equals(type)) {
                owned.put(purchase[1], purchase[2]);
            }
        }
        return owned;
    }

    @Override
    protected synchronized boolean consume(String purchaseToken) {
        // True only when the token was still owned, so consuming the same token a second time
        // returns false.
        return purchases.remove(purchaseToken) != null;
    }
}
