/*
 * Connects the generic purchase flow to Google Play billing, using IabHelper on the device and a
 * verification API on the server. A payment runs in a separate activity that hosts the Google
 * fragment, and its result comes back through a registered callback. Each verified purchase has
 * its pay id mapped to its Google purchase token in a static map. finishPurchase reads that map,
 * queries the inventory again and consumes the matching non-subscription purchase, dropping the
 * mapping once the consume succeeds. createPaymentException turns billing results into the SDK's
 * exception types.
 */
package com.brareno.purchase.google;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.brareno.PPActivity;
import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPTimeoutException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.logger.PPLoggerImpl;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.purchase.api.model.IAPRequest;
import com.brareno.purchase.api.model.IAPResult;
import com.brareno.purchase.exception.PPPurchaseException;
import com.brareno.purchase.exception.model.PayErrorCode;
import com.brareno.purchase.google.api.PPPurchaseGoogleApi;
import com.brareno.purchase.google.fragment.PPPurchaseGoogleFragment;
import com.brareno.purchase.google.model.GoogleErrorCode;
import com.brareno.purchase.google.util.IabHelper;
import com.brareno.purchase.google.util.IabResult;
import com.brareno.purchase.google.util.Inventory;
import com.brareno.purchase.google.util.Purchase;
import com.brareno.purchase.internal.PPPurchaseStore;
import com.brareno.purchase.model.PPStore;
import com.brareno.purchase.model.ProductType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play store implementation whose store-specific purchase type is the IabHelper Purchase,
 * bound to PPStore.GOOGLEPLAY through the super constructor.
 */
public class PPPurchaseStoreGoogle extends PPPurchaseStore<Purchase> {

	private static PPLogger logger = PPLoggerFactory.getLogger(PPPurchaseStoreGoogle.class);
	/**
	 * Maps pay id to Google purchase token. It is static, so every instance shares it. Both
	 * requestVerify variants fill it, a failed verify or a successful consume removes an entry,
	 * and the batch requestVerify clears it first.
	 */
	private static Map<String, String> purchaseToken = new HashMap<String, String>();

	public PPPurchaseStoreGoogle() {
		super(PPStore.GOOGLEPLAY);
	}

	@Override
	protected void payment(Activity activity, IAPRequest iapRequest, PPCallback<Purchase> callback) {
		logger.d("Request payment");
		// PPActivity loads the fragment class named by the "content" extra, and that fragment
		// reads its arguments from the "bundle" extra built below.
		Intent intent = new Intent(activity, PPActivity.class);
		intent.putExtra("content", PPPurchaseGoogleFragment.class.getName());

		Bundle bundle = new Bundle();
		bundle.putSerializable("productType", iapRequest.getUseType());
		bundle.putString("inAppId", iapRequest.getInappId());
		bundle.putString("developerPayload", iapRequest.getPayload());
		intent.putExtra("bundle", bundle);

		// registerCallback supplies the request code that links the activity result back to this
		// callback. The wrapper casts the untyped result to Purchase before passing it on.
		activity.startActivityForResult(intent, PPCallbackManager.registerCallback(new PPCallbackWrapped<Purchase, Object>(callback) {
			@Override
			public void onSuccess(Object data) {
				onOriginalSuccess((Purchase) data);
			}
		}));
	}

	@Override
	public void finishPurchase(final Context context, final String payId, final PPCallback<Boolean> callback) {
		// A token exists only if requestVerify stored one for this pay id. An unknown or empty
		// entry fails at once with the invalid-pay-id code and never touches billing.
		final String token = purchaseToken.get(payId);
		if (TextUtils.isEmpty(token)) {
			callback.onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, PayErrorCode.API_ERR_PAY_INVALID_PAY_ID.code));
			return;
		}

		// Queries the inventory again, so only a purchase Google still reports as owned is matched
		// and consumed.
		queryInventory(context, new PPCallbackWrapped<Boolean, List<Purchase>>(callback) {
			@Override
			public void onSuccess(final List<Purchase> purchaseList) {
				// The server finish request gets its own new callback, so the result of this
				// method does not depend on that request.
				PPPurchaseGoogleApi.requestFinishV3(payId, new PPCallback<>());
				for (final Purchase purchase : purchaseList) {
					if (token.equals(purchase.getToken())) {
						// Subscriptions are not consumed. A token match alone reports true.
						if (purchase.getItemType().equals("subs")) {
							onOriginalSuccess(true);
						} else {
							onPrepare();
							setupIap(context, new PPCallbackWrapped<Boolean, IabHelper>(callback) {
								@Override
								public void onSuccess(final IabHelper iap) {
									try {
										IabHelper.OnConsumeFinishedListener onConsumeFinished = new IabHelper.OnConsumeFinishedListener() {
											public void onConsumeFinished(Purchase item, IabResult result) {
												// The helper is disposed before the outcome is
												// reported, which pairs each setupIap with one
												// dispose.
												iap.disposeWhenFinished();
												onComplete();

												if (!result.isSuccess()) {
													PPException e = createPaymentException(result,
															"subs".equals(item.getItemType()) ? ProductType.SUBSCRIPTION
																	: ProductType.CONSUMABLE, item.getSku());
													onFail(e);
												} else {
													// The mapping is removed only after a successful
													// consume. After a failed consume the entry stays,
													// so a later finishPurchase can try again.
													purchaseToken.remove(payId);
													onOriginalSuccess(true);
												}
											}
										};

										iap.consumeAsync(purchase, onConsumeFinished);
									} catch (IabHelper.IabAsyncInProgressException e) {
										e.printStackTrace();
										// An "inapp" type maps to CONSUMABLE, and any other type
										// is treated as SUBSCRIPTION.
										ProductType productType = "inapp".equals(purchase.getItemType()) ? ProductType.CONSUMABLE : ProductType.SUBSCRIPTION;
										onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_ASYNC_IN_PROGRESS.code, productType, purchase.getSku(),
												GoogleErrorCode.API_ERR_PAY_GOOGLE_ASYNC_IN_PROGRESS.name()));
									}
								}
							});
						}
						return;
					}
				}
				// If no owned purchase carries the stored token, the result is false rather than a
				// failure.
				onOriginalSuccess(false);
			}
		});
	}

	@Override
	protected void requestVerify(final Context context, final Purchase purchase, final PPCallback<IAPResult> callback) {
		// The single purchase is sent as a one-element orders list, so the result at index 0
		// belongs to it.
		PPPurchaseGoogleApi.requestVerifyV3(convertToGoogleOrder(Collections.singletonList(purchase)), new PPCallbackWrapped<IAPResult, List<IAPResult>>(callback) {
			@Override
			public void onSuccess(List<IAPResult> googleVerifyList) {
				final IAPResult iapResult = googleVerifyList.get(0);

				// The token is stored before the client-side verify. If that verify fails, the
				// token is removed again, so only fully verified purchases can later be finished.
				purchaseToken.put(iapResult.getPayId(), iapResult.getGooglePurchaseToken());
				verify(context, iapResult, new PPCallbackWrapped<IAPResult, Void>(mOriginal) {
					@Override
					public void onSuccess(Void data) {
						// The caller receives the server's IAPResult instead of the Void that
						// verify produces.
						super.onOriginalSuccess(iapResult);
					}

					@Override
					public void onFail(PPException e) {
						purchaseToken.remove(iapResult.getPayId());
						super.onFail(e);
					}
				});
			}

			@Override
			public void onFail(PPException e) {
				// Only timeouts and network errors show a retry dialog. Retry reruns requestVerify
				// with the original callback. Cancel fails with the verify-timeout code and the
				// product type taken from the item type.
				if (e instanceof PPTimeoutException || e instanceof PPNetworkException) {
					PPDialogUtil.makeConfirmWithCancelDialog(context, context.getString(R.string.pp_pay_deliver_wait), R.string.pp_btn_retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								requestVerify(context, purchase, mOriginal);
							} else {
								ProductType productType = "inapp".equals(purchase.getItemType()) ? ProductType.CONSUMABLE : ProductType.SUBSCRIPTION;
								mOriginal.onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, PayErrorCode.API_ERR_PAY_VERIFY_TIMEOUT.code, productType, purchase.getSku(),
										PayErrorCode.API_ERR_PAY_VERIFY_TIMEOUT.name()));
							}
						}
					});
				} else {
					super.onFail(e);
				}
			}
		});
	}

	@Override
	protected void requestVerify(final Context context, List<Purchase> checkingItems, PPCallback<List<IAPResult>> callback) {
		// A batch run rebuilds the token map from nothing, so it ends up holding only the items
		// this run verifies.
		purchaseToken.clear();

		String orderJson = convertToGoogleOrder(checkingItems);

		PPPurchaseGoogleApi.requestVerifyV3(orderJson, new PPCallback<List<IAPResult>>(callback) {
			// Collects verified results across the repeated onSuccess calls made by this one
			// callback instance.
			private List<IAPResult> mVerifyList = new ArrayList<IAPResult>();

			@Override
			public void onSuccess(final List<IAPResult> checkingItemList) {
				if (checkingItemList.isEmpty()) {
					super.onSuccess(mVerifyList);
					return;
				}

				// Handles one item at a time. It takes the head off the list, verifies it, then
				// calls onSuccess again with the shorter list. For example, three server results
				// lead to three verify calls in sequence, and the fourth call sees an empty list
				// and delivers mVerifyList.
				final IAPResult iapResult = checkingItemList.remove(0);
				purchaseToken.put(iapResult.getPayId(), iapResult.getGooglePurchaseToken());

				final PPCallback<List<IAPResult>> verifyCallback = this;
				verify(context, iapResult, new PPCallback<Void>() {
					@Override
					public void onSuccess(Void data) {
						mVerifyList.add(iapResult);
						verifyCallback.onSuccess(checkingItemList);
					}

					@Override
					public void onFail(PPException e) {
						purchaseToken.remove(iapResult.getPayId());
						// A failed item is dropped and the loop continues, so one bad purchase
						// never fails the whole batch. It only leaves that item out of the result.
						verifyCallback.onSuccess(checkingItemList);
					}
				});
			}
		});
	}

	@Override
	protected void requestDeveloperPayload(final Activity activity, final String inAppId, final String userPayload, final PPCallback<IAPRequest> callback) {
		logger.d("Generate Developer Payload");
		// Timeouts and network errors offer a retry that calls requestDeveloperPayload again with
		// the same arguments. Declining fails with PPCancelException. Any other error passes
		// through unchanged.
		PPPurchaseGoogleApi.requestIapPayloadV3(inAppId, userPayload, new PPCallback<IAPRequest>(callback) {
			@Override
			public void onFail(PPException e) {
				if (e instanceof PPTimeoutException || e instanceof PPNetworkException) {
					PPDialogUtil.makeConfirmWithCancelDialog(activity, activity.getString(R.string.pp_network_error), R.string.pp_btn_retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								requestDeveloperPayload(activity, inAppId, userPayload, mCallback);
							} else {
								mCallback.onFail(new PPCancelException());
							}
						}
					});
				} else {
					super.onFail(e);
				}
			}
		});
	}

	@Override
	protected void queryInventory(Context context, PPCallback<List<Purchase>> callback) {
		logger.d("Query Inventory");
		// The helper from setupIap is used for a single asynchronous inventory query and disposed
		// when that query finishes.
		setupIap(context, new PPCallbackWrapped<List<Purchase>, IabHelper>(callback) {
			@Override
			public void onSuccess(final IabHelper iap) {
				super.onPrepare();
				try {
					IabHelper.QueryInventoryFinishedListener onQueryInventoryFinished = new IabHelper.QueryInventoryFinishedListener() {
						public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
							iap.disposeWhenFinished();
							if (result.isFailure()) {
								logger.d("Query Inventory Fail : %d", result.getResponse());
								// The inventory query has no single product, so the exception
								// carries no product type or id.
								PPException e = createPaymentException(result, null, null);
								onFail(e);
							} else {
								logger.d("Query Inventory Success : %s", inventory.getAllPurchases());
								List<Purchase> purchases = inventory.getAllPurchases();
								onOriginalSuccess(purchases);
							}
						}
					};

					iap.queryInventoryAsync(onQueryInventoryFinished);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
					// IabHelper runs only one async operation at a time. Starting another while
					// one is pending is reported as the async-in-progress code.
					onFail(new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_ASYNC_IN_PROGRESS.code));
				}
			}
		});
	}

	@Override
	protected void queryInventory(Context context, final String inAppId, final PPCallback<Purchase> callback) {
		// Returns the first owned purchase whose sku equals inAppId, or null when none matches,
		// rather than a failure.
		queryInventory(context, new PPCallbackWrapped<Purchase, List<Purchase>>(callback) {
			@Override
			public void onSuccess(List<Purchase> purchaseList) {
				for (Purchase each : purchaseList) {
					if (inAppId.equals(each.getSku())) {
						super.onOriginalSuccess(each);
						return;
					}
				}
				super.onOriginalSuccess(null);
			}
		});
	}

	/**
	 * Calls onPrepare before setup starts and onComplete when setup ends, then either fails with
	 * the mapped result or hands over the ready helper. The receiver of the helper must dispose
	 * it.
	 */
	public void setupIap(final Context context, final PPCallback<IabHelper> callback) {
		callback.onPrepare();

		final IabHelper mHelper = new IabHelper(context);
		// Helper debug logging follows whether the SDK logger is enabled at debug level.
		mHelper.enableDebugLogging(PPLoggerImpl.isLoggable(Log.DEBUG));

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				callback.onComplete();
				if (!result.isSuccess()) {
					callback.onFail(createPaymentException(result, null, null));
				} else {
					callback.onSuccess(mHelper);
				}
			}
		});
	}

	/**
	 * Builds {"orders":[{"signedData":...,"signature":...}]} with one entry per purchase, in list
	 * order. A JSONException yields an empty string instead of being thrown.
	 */
	private String convertToGoogleOrder(List<Purchase> checkingItems) {
		try {
			JSONObject orderJson = new JSONObject();
			JSONArray ordersArray = new JSONArray();
			for (Purchase purchase : checkingItems) {
				JSONObject order = new JSONObject();
				order.put("signedData", purchase.getOriginalJson());
				order.put("signature", purchase.getSignature());
				ordersArray.put(order);
			}
			orderJson.put("orders", ordersArray);

			return orderJson.toString();
		} catch (JSONException e) {
			return "";
		}
	}

	public static PPException createPaymentException(IabResult result, ProductType productType, String productId) {
		// A null result falls back to an empty message and the unknown Google code.
		String message = result != null ? result.getMessage() : "";

		if (result == null) {
			return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN.code, productType, productId, GoogleErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN.name());
		}

		// Google Play billing response codes
		switch (result.getResponse()) {
		case 1: // user canceled
		case -1005: // helper-level user cancel
			return new PPCancelException();

		case 4: // item unavailable
			return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE.code, productType, productId, message);

		case 3: // billing unavailable
			return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED.code, productType, productId, message);

		case 8: // item not owned
			return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED.code, productType, productId, message);

		case 5: // developer error
			return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_DEVELOPER.code, productType, productId, message);

		case 6: // error
			return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_ERROR.code, productType, productId, message);

		case 7: // item already owned
			// An already-owned item means different things by type. A consumable maps to the
			// not-consumed code, because it must be consumed before it can be bought again. Any
			// other or null type maps to the not-effect code.
			if (productType == ProductType.CONSUMABLE) {
				return new PPPurchaseException(PPStore.GOOGLEPLAY, PayErrorCode.API_ERR_PAY_ITEM_NOT_CONSUME.code, productType, productId, message);
			} else {
				return new PPPurchaseException(PPStore.GOOGLEPLAY, PayErrorCode.API_ERR_PAY_ITEM_NOT_EFFECT.code, productType, productId, message);
			}

		default:
			return new PPPurchaseException(PPStore.GOOGLEPLAY, GoogleErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN.code, productType, productId, message);
		}
	}
}
