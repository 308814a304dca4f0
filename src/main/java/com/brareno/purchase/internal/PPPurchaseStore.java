package com.brareno.purchase.internal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPException;
import com.brareno.purchase.api.model.IAPRequest;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.exception.model.PayErrorCode;
import com.brareno.purchase.model.PPStore;

import java.util.List;

/**
 * The purchase calls of one store, whose purchases are of type T. The game calls the public
 * methods: purchase, recoverUnfinishedPurchases and finishPurchase; the store implements the steps
 * they run.
 */
public abstract class PPPurchaseStore<T> {
	private final PPStore mStore;

	protected PPPurchaseStore(PPStore store) {
		mStore = store;
	}

	/**
	 * Buys an item: gets the developer payload from the platform server, runs the store's payment
	 * and has the server verify the purchase; the callback gets the verified result. A consumable
	 * that is already owned and not consumed is taken from the store's inventory and verified
	 * instead.
	 */
	public void purchase(final Activity activity, final String inAppId, String userPayload, final PPCallback<IAPResult> callback) {
		requestDeveloperPayload(activity, inAppId, userPayload, new PPCallbackWrapped<IAPResult, IAPRequest>(callback) {
			@Override
			public void onSuccess(IAPRequest iapRequest) {
				payment(activity, iapRequest, new PPCallbackWrapped<IAPResult, T>(callback) {
					@Override
					public void onSuccess(T purchase) {
						requestVerify(activity, purchase, mOriginal);
					}

					@Override
					public void onFail(final PPException e) {
						if (!(e instanceof PPPurchaseException) || ((PPPurchaseException) e).getCode() != PayErrorCode.API_ERR_PAY_ITEM_NOT_CONSUME.code) {
							super.onFail(e);
							return;
						}
						queryInventory(activity, inAppId, new PPCallbackWrapped<IAPResult, T>(mOriginal) {
							@Override
							public void onSuccess(T owned) {
								if (owned == null) {
									onFail(e);
								} else {
									requestVerify(activity, owned, mOriginal);
								}
							}
						});
					}
				});
			}
		});
	}

	/** Has the platform server verify every purchase the store still holds; the callback gets those verified. */
	public void recoverUnfinishedPurchases(final Context context, final PPCallback<List<IAPResult>> callback) {
		queryInventory(context, new PPCallbackWrapped<List<IAPResult>, List<T>>(callback) {
			@Override
			public void onSuccess(List<T> purchases) {
				requestVerify(context, purchases, mOriginal);
			}
		});
	}

	/** Finishes (consumes) the verified purchase of this payId; the callback gets whether it was found. */
	public abstract void finishPurchase(Context context, String payId, PPCallback<Boolean> callback);

	protected abstract void requestDeveloperPayload(Activity activity, String inAppId, String userPayload, PPCallback<IAPRequest> callback);

	protected abstract void payment(Activity activity, IAPRequest iapRequest, PPCallback<T> callback);

	protected abstract void requestVerify(Context context, T purchase, PPCallback<IAPResult> callback);

	protected abstract void requestVerify(Context context, List<T> purchases, PPCallback<List<IAPResult>> callback);

	protected abstract void queryInventory(Context context, PPCallback<List<T>> callback);

	/** The owned purchase of this item, or null. */
	protected abstract void queryInventory(Context context, String inAppId, PPCallback<T> callback);

	/** Accepts a result the platform server verified when it carries the payId that finishes it. */
	protected void verify(Context context, IAPResult iapResult, PPCallback<Void> callback) {
		if (TextUtils.isEmpty(iapResult.getPayId())) {
			callback.onFail(new PPPurchaseException(mStore, PayErrorCode.API_ERR_PAY_INVALID_PAY_ID.code));
		} else {
			callback.onSuccess(null);
		}
	}
}
