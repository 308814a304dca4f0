/*
 * Only a successful startSetup unlocks the purchase, query and consume calls. startSetup binds the
 * service, and the connection callback checks billing support and sets mSetupDone. Each of those
 * calls claims the single mAsyncOperation slot through flagStartAsync and releases it through
 * flagEndAsync, which also runs a dispose that was put off until then. Query and consume copy the
 * service and package name and make their blocking calls on a new thread. A purchase instead holds
 * the slot until handleActivityResult receives the buy screen's result. Disposal unbinds the
 * service, clears the connection and the pending purchase listener, and makes every later guarded
 * call throw.
 */
package com.brareno.purchase.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Runs in-app billing (version 3) against the Play Store's billing service: binds the service,
 * asks it, starts its buy screen from the activity and reads the buy screen's result, which the
 * activity hands to handleActivityResult. Results reach the listeners asynchronously, on the main
 * thread. One asynchronous operation runs at a time.
 */
public class IabHelper {
	/**
	 * Codes -1001 and below are created only inside this class, for failures on this side of the
	 * service call; 3 is also reused when the service can't be bound at all.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
	public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

	/**
	 * Item type strings sent to the service and stored on each Purchase; consume accepts only
	 * "inapp".
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	/**
	 * Billing API version sent with every service call; setup fails unless the service supports it
	 * for "inapp".
	 */
	private static final int API_VERSION = 3;
	/**
	 * Setting the Play Store package on the bind intent keeps bindService from reaching another
	 * app's service that declares the same action.
	 */
	private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String PLAY_STORE_PACKAGE = "com.android.vending";
	/**
	 * Keys of the Bundles and Intent extras the service returns; wherever RESPONSE_CODE is read, a
	 * missing one counts as OK.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	/**
	 * Present on a page of getPurchases results when more pages follow; queryPurchases loops until
	 * it comes back null or empty.
	 */
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	private static PPLogger logger = PPLoggerFactory.getLogger(IabHelper.class);
	/**
	 * Setup failures and the results of background work are posted here, so those listener calls
	 * run on the main thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Context mContext;
	private boolean mDebugLog;
	/**
	 * Set only by a successful checkBillingSupported and cleared by dispose.
	 */
	private boolean mSetupDone;
	/**
	 * Once true it stays true: startSetup refuses a disposed helper, and a late service connection
	 * is ignored.
	 */
	private boolean mDisposed;
	/**
	 * Set when disposeWhenFinished finds an operation running; flagEndAsync then performs the
	 * dispose.
	 */
	private boolean mDisposeAfterAsync;
	/**
	 * Read at setup; decides whether a "subs" purchase may start and whether inventory queries
	 * include subscriptions.
	 */
	private boolean mSubscriptionsSupported;
	/** The asynchronous operation in progress, or null. */
	private String mAsyncOperation;
	/**
	 * Null until the service connects, and again after a disconnect or dispose.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * State of the one purchase in flight, set only once the buy screen has started;
	 * handleActivityResult matches mRequestCode and needs a non-null listener, which it clears so
	 * a repeated result is ignored.
	 */
	private int mRequestCode;
	private String mPurchasingItemType;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/**
	 * Unlike the other listeners, this one takes the purchase first and the result second.
	 */
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Thrown when an asynchronous operation is started while another is in progress. */
	public static class IabAsyncInProgressException extends Exception {
		private static final long serialVersionUID = 1L;

		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	public IabHelper(Context context) {
		// Keeping the application context means the binding is not tied to the lifetime of an
		// activity passed in.
		mContext = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds the Play Store's billing service and checks that it supports billing version 3. A
	 * binding that fails or gives no service means billing is unavailable.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		// Only a successful setup sets mSetupDone, so this guard blocks repeat calls after success
		// only.
		if (mSetupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// A connection that arrives after dispose is dropped without telling the listener.
				if (mDisposed) {
					return;
				}
				mService = IInAppBillingService.Stub.asInterface(binder);
				// The support check runs here, on the main thread that Android delivers
				// ServiceConnection callbacks on.
				IabResult result = checkBillingSupported();
				logDebug("Setup finished: %s", result);
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// The setup listener is not told of a disconnect.
				mService = null;
			}
		};

		Intent intent = new Intent(BIND_ACTION).setPackage(PLAY_STORE_PACKAGE);
		boolean bound;
		try {
			bound = mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			bound = false;
		}
		if (!bound) {
			// The connection is dropped so dispose won't unbind a service that was never bound,
			// and the listener is posted so that, as on success, it runs only after startSetup has
			// returned.
			mServiceConn = null;
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
				}
			});
		}
	}

	private IabResult checkBillingSupported() {
		// mService is null here only when asInterface produced no interface from the binder.
		if (mService == null) {
			return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
		}
		try {
			int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
			// "inapp" support is required: any non-OK response ends setup with that same response
			// code, and mSetupDone stays false.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Billing v" + API_VERSION + " is not supported.");
			}
			// Subscription support is optional: a non-OK answer only turns subscriptions off.
			mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
			// Reached only after both checks have passed without a RemoteException.
			mSetupDone = true;
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
		}
	}

	/** Disposes the helper now, or when the asynchronous operation in progress ends. */
	public void disposeWhenFinished() {
		// When an operation is running, disposal waits for flagEndAsync; the operation's listener
		// is still called afterwards, against an already disposed helper.
		if (mAsyncOperation != null) {
			mDisposeAfterAsync = true;
		} else {
			dispose();
		}
	}

	private void dispose() {
		// mServiceConn is null after a failed bind or an earlier dispose, so unbindService runs at
		// most once per binding.
		if (mServiceConn != null && !mDisposed) {
			mContext.unbindService(mServiceConn);
		}
		// From here on, checkNotDisposed throws, a late connection is ignored, and
		// handleActivityResult returns false because the purchase listener is gone.
		mDisposed = true;
		mSetupDone = false;
		mService = null;
		mServiceConn = null;
		mPurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
			throws IabAsyncInProgressException {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	/**
	 * Fails through the listener with -1009 when setup found no subscription support.
	 */
	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
			throws IabAsyncInProgressException {
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	/**
	 * Gets the buy intent from the service and starts the buy screen from the activity for a result
	 * with this request code; the activity hands that result to handleActivityResult.
	 */
	private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, final OnIabPurchaseFinishedListener listener,
			String extraData) throws IabAsyncInProgressException {
		// Setup is checked before the async slot is claimed, so an IllegalStateException leaves no
		// operation flagged.
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");
		final IabResult failure = startBuyScreen(act, sku, itemType, requestCode, listener, extraData);
		// On failure, the listener field is cleared and the slot is freed on the main thread
		// before the listener hears the failure with a null purchase. On success, the slot stays
		// taken until handleActivityResult.
		if (failure != null) {
			mPurchaseListener = null;
			finishAsync(new Runnable() {
				@Override
				public void run() {
					listener.onIabPurchaseFinished(failure, null);
				}
			});
		}
	}

	/** Returns null once the buy screen is started, else why it wasn't. */
	private IabResult startBuyScreen(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		// Checked before the service is contacted at all.
		if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
			return new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available.");
		}
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			// A non-OK code from the service is passed through unchanged as the result's response.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Unable to buy item " + sku + ".");
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Stored before the screen starts, because its result can arrive any time after
			// startIntentSenderForResult; if the start throws, launchPurchaseFlow clears the
			// listener again.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			mPurchasingItemType = itemType;
			logDebug("Launching buy intent for %s, request code %d", sku, requestCode);
			// The result comes back through the activity's onActivityResult with this request
			// code, and the activity must pass it to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
			return null;
		} catch (IntentSender.SendIntentException e) {
			return new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
		}
	}

	/**
	 * Reads the buy screen's result. Returns false for a request code that isn't the purchase
	 * flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another request code, or with no purchase pending (none started, already
		// handled, or disposed), are left to the caller.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		// The listener is taken and the slot freed before parsing, so the listener may start the
		// next operation, such as consume, from inside its callback.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		flagEndAsync();

		IabResult result;
		Purchase purchase = null;
		// A null Intent reads as response OK but has no purchase data, so RESULT_OK with a null
		// Intent ends as -1002.
		int response = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String signature = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		// The result code is checked first, so a cancel wins over any response code in the data.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "Problem purchasing item.");
		} else if (purchaseData == null || signature == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data in the buy screen's result.");
		} else {
			try {
				// The stored item type records "inapp" or "subs", which consume later checks.
				purchase = new Purchase(mPurchasingItemType, purchaseData, signature);
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		logDebug("Purchase finished: %s", result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Lists the owned purchases of each item type, subscriptions when the service supports them. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		// Service, package name and subscription flag are read on the calling thread and handed to
		// the worker; a later dispose nulling mService doesn't affect a query already running.
		final IInAppBillingService service = mService;
		final String packageName = mContext.getPackageName();
		final boolean subscriptions = mSubscriptionsSupported;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker fills the inventory, and the listener reads it only after the post,
				// even when the result is a failure.
				final Inventory inventory = new Inventory();
				final IabResult result = queryInventory(service, packageName, subscriptions, inventory);
				finishAsync(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	private static IabResult queryInventory(IInAppBillingService service, String packageName, boolean subscriptions, Inventory inventory) {
		try {
			int response = queryPurchases(service, packageName, ITEM_TYPE_INAPP, inventory);
			// Subscriptions are queried only when the "inapp" query succeeded and setup found them
			// supported; purchases added before a failure stay in the inventory.
			if (response == BILLING_RESPONSE_RESULT_OK && subscriptions) {
				response = queryPurchases(service, packageName, ITEM_TYPE_SUBS, inventory);
			}
			return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
	}

	/** Adds the owned purchases of one item type, page by page; returns the service's response. */
	private static int queryPurchases(IInAppBillingService service, String packageName, String itemType, Inventory inventory)
			throws RemoteException, JSONException {
		String continuationToken = null;
		// The first call passes a null token to get the first page.
		do {
			Bundle owned = service.getPurchases(API_VERSION, packageName, itemType, continuationToken);
			int response = owned.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// Either list missing ends the query with -1002, even after earlier pages were already
			// added.
			if (purchaseDataList == null || signatureList == null) {
				return IABHELPER_BAD_RESPONSE;
			}
			// Each purchase data string is paired with the signature at the same index; a
			// malformed JSON string throws JSONException and ends the whole query.
			for (int i = 0; i < purchaseDataList.size(); i++) {
				inventory.addPurchase(new Purchase(itemType, purchaseDataList.get(i), signatureList.get(i)));
			}
			continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continuationToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** Consumes an owned "inapp" purchase, so that it can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		checkSetupDone("consume");
		flagStartAsync("consume");
		// The same snapshot as in queryInventoryAsync: the worker uses these copies, not the
		// helper's fields.
		final IInAppBillingService service = mService;
		final String packageName = mContext.getPackageName();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final IabResult result = consume(service, packageName, purchase);
				finishAsync(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	private static IabResult consume(IInAppBillingService service, String packageName, Purchase purchase) {
		// A "subs" purchase is refused before any service call, with -1010 and the message "Items
		// of type 'subs' can't be consumed."
		if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
			return new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
		}
		try {
			// The purchase token parsed from the purchase JSON tells the service which purchase to
			// consume.
			int response = service.consumePurchase(API_VERSION, packageName, purchase.getToken());
			// The service's code is passed through, and the message names the SKU either way.
			return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
		}
	}

	/** Ends the asynchronous operation on the main thread, then tells the listener. */
	private void finishAsync(final Runnable tellListener) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The slot is freed, and any postponed dispose done, before the listener runs, so
				// the listener can start the next operation.
				flagEndAsync();
				tellListener.run();
			}
		});
	}

	private void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (mAsyncOperation != null) {
			// Names both operations; for example, calling consume during a query gives "Can't
			// start consume because refresh inventory is in progress."
			throw new IabAsyncInProgressException("Can't start " + operation + " because " + mAsyncOperation + " is in progress.");
		}
		mAsyncOperation = operation;
	}

	private void flagEndAsync() {
		mAsyncOperation = null;
		// A postponed dispose runs here, on whichever path ends the operation: finishAsync or
		// handleActivityResult.
		if (mDisposeAfterAsync) {
			dispose();
		}
	}

	private void checkNotDisposed() {
		if (mDisposed) {
			throw new IllegalStateException("IAB helper was disposed of.");
		}
	}

	private void checkSetupDone(String operation) {
		// Disposal is checked first, so a disposed helper reports disposal rather than missing
		// setup.
		checkNotDisposed();
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform " + operation + ".");
		}
	}

	private void logDebug(String format, Object... args) {
		// Nothing is logged unless enableDebugLogging(true) was called; the format and arguments
		// go to the logger as they are.
		if (mDebugLog) {
			logger.d(format, args);
		}
	}
}
