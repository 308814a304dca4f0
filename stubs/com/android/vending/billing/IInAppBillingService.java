/*
 * Stand-in for the Play Store's in-app billing service interface (AIDL, billing version 3), which
 * the Play Store app serves and IabHelper binds to. Only the calls IabHelper makes. The service
 * stand-in (standin.PlayBilling) runs in this process, so asInterface hands back the local object.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    /** 0 when this billing version supports the item type ("inapp" or "subs"). */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** RESPONSE_CODE, and when it is 0 the buy screen as a PendingIntent under BUY_INTENT. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /**
     * RESPONSE_CODE and the owned purchases of the type: INAPP_PURCHASE_DATA_LIST (JSON),
     * INAPP_DATA_SIGNATURE_LIST, and INAPP_CONTINUATION_TOKEN when more follow.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /** 0 when the owned purchase of this token is consumed. */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /** The service's side: a binder that hands itself out to callers in this process. */
    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind the binder, or null when there is none. */
        public static IInAppBillingService asInterface(IBinder binder) {
            return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
