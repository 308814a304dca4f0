/*
 * Runs one Google Play in-app purchase inside a retained fragment and hands the outcome to its
 * host activity as an activity result, then finishes that activity. onCreate reads the product id,
 * product type and developer payload from the arguments. onActivityCreated sets up billing through
 * PPPurchaseStoreGoogle, and its success callback calls onPurchase, which launches the one-time or
 * subscription flow with this fragment as listener. The store's reply reaches onActivityResult,
 * goes to the helper, and returns through onIabPurchaseFinished. That method routes to onSuccess
 * (RESULT_OK, extra "value") or onFail (RESULT_CANCELED, extra "exception"), and both dispose the
 * helper first.
 */
package com.brareno.purchase.google.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brareno.analytics.PPTracking;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.google.PPPurchaseStoreGoogle;
import com.brareno.purchase.google.model.GoogleErrorCode;
import com.brareno.purchase.google.util.IabHelper;
import com.brareno.purchase.google.util.IabResult;
import com.brareno.purchase.google.util.Purchase;
import com.brareno.purchase.model.PPStore;
import com.brareno.purchase.model.ProductType;

public class PPPurchaseGoogleFragment extends Fragment implements IabHelper.OnIabPurchaseFinishedListener {
	private static PPLogger logger = PPLoggerFactory.getLogger(PPPurchaseGoogleFragment.class);
	/**
	 * onActivityResult forwards a result to the helper only when it carries this request code.
	 */
	private final int REQ_PURCHASE = 10000;
	/**
	 * Null until the setup success callback assigns it, so failures before that point skip
	 * disposal.
	 */
	private IabHelper mIabHelper;
	/**
	 * The activity captured at creation, which getCurrentActivity falls back to once the fragment
	 * is detached.
	 */
	private Context context;
	private String mInAppId;
	private ProductType mProductType;
	private String mDeveloperPayload;
	/** Set when the purchase starts. The retained instance keeps it across a recreation. */
	private boolean mStarted;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retaining the instance keeps mIabHelper, mStarted and the fields read below alive across
		// a configuration change, so the pending purchase result can still be handled.
		setRetainInstance(true);
		context = getActivity();
		// getArguments() returns null when no arguments were set, so these reads then throw
		// NullPointerException.
		mInAppId = getArguments().getString("inAppId");
		// Any value other than CONSUMABLE, including null, makes onPurchase launch the
		// subscription flow.
		mProductType = (ProductType) getArguments().getSerializable("productType");
		mDeveloperPayload = getArguments().getString("developerPayload");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After recreation, setup is skipped so a second purchase flow is not launched. The
		// retained helper still receives the pending result. A fragment that saves nothing gets a
		// null state back, so mStarted tells a recreation too.
		if (savedInstanceState != null || mStarted) {
			return;
		}
		mStarted = true;

		// Setup is asynchronous, and the purchase is launched only from the success callback, so
		// the helper is ready before any flow starts.
		PPPurchaseStoreGoogle store = new PPPurchaseStoreGoogle();
		store.setupIap(getActivity(), new PPCallback<IabHelper>() {
			@Override
			public void onSuccess(IabHelper iabHelper) {
				logger.d("Setup successful. Querying inventory.");
				mIabHelper = iabHelper;

				onPurchase();
			}

			@Override
			public void onFail(PPException ex) {
				// The qualified call reaches the fragment's private onFail instead of recursing
				// into this callback's own onFail.
				PPPurchaseGoogleFragment.this.onFail(ex);
			}
		});
	}

	private void onPurchase() {
		try {
			if (ProductType.CONSUMABLE == mProductType) {
				mIabHelper.launchPurchaseFlow(getActivity(), mInAppId, REQ_PURCHASE, this, mDeveloperPayload);
			} else {
				mIabHelper.launchSubscriptionPurchaseFlow(getActivity(), mInAppId, REQ_PURCHASE, this, mDeveloperPayload);
			}
		} catch (IabHelper.IabAsyncInProgressException e) {
			// If another helper operation is still running, the purchase is not retried; it ends
			// at once as a failure with the async-in-progress code.
			this.onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_ASYNC_IN_PROGRESS.code, mProductType, mInAppId, GoogleErrorCode.API_ERR_PAY_GOOGLE_ASYNC_IN_PROGRESS.name()));
		}
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		// This check comes before the result is read, so a callback that arrives without a helper
		// always ends as an UNKNOWN failure.
		if (mIabHelper == null) {
			onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN.code, mProductType, mInAppId, GoogleErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN.name()));
			return;
		}

		if (!result.isSuccess()) {
			// The failed result becomes the exception that onFail places in the cancel intent.
			onFail(PPPurchaseStoreGoogle.createPaymentException(result, mProductType, mInAppId));
			return;
		}

		// Builds a one-key JSON payload; for example, order id GPA.1 gives {"order_id":"GPA.1"}.
		// Tracking is logged before the result is delivered.
		String trakingJsonObj = "{\"order_id\":\"" + purchase.getOrderId() + "\"}";
		PPTracking.Factory.getInstance().logTrackingEvent(getContext(), "purchase_tracking", trakingJsonObj);

		onSuccess(purchase);
	}

	private void onSuccess(Purchase purchase) {
		logger.d("Purchase Success");

		if (mIabHelper != null) {
			mIabHelper.disposeWhenFinished();
		}

		// The helper is already disposed at this point, so it is released even when no activity is
		// left to report to.
		Activity activity = getCurrentActivity();
		if (activity == null) {
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("value", purchase);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	private void onFail(Throwable throwable) {
		logger.d("Purchase Fail");

		if (mIabHelper != null) {
			mIabHelper.disposeWhenFinished();
		}

		Activity activity = getCurrentActivity();
		if (activity == null) {
			return;
		}

		Intent intent = new Intent();
		// Throwable is Serializable, so setup errors and purchase errors alike travel in the
		// "exception" extra.
		intent.putExtra("exception", throwable);
		activity.setResult(Activity.RESULT_CANCELED, intent);
		activity.finish();
	}

	/**
	 * Prefers getActivity(), which after a recreation is the new activity, and falls back to the
	 * activity captured in onCreate. If both are null, no result is delivered.
	 */
	private Activity getCurrentActivity() {
		if (getActivity() != null) {
			return getActivity();
		}

		return context instanceof Activity ? (Activity) context : null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		logger.d("onActivityResult(%d, %d, %s)", requestCode, resultCode, data);
		// Results with another request code, or results that arrive before setup succeeded, fall
		// through to the base implementation.
		if (mIabHelper != null && requestCode == REQ_PURCHASE) {
			if (mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
				logger.d("onActivityResult handled by IABUtil.");
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
