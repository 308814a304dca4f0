package com.brareno.purchase.google.api;

import com.brareno.app.PPApp;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.purchase.api.model.IAPRequest;
import com.brareno.purchase.api.model.IAPResult;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The platform server's Google Play purchase endpoints. Each method sends an authenticated HTTPS
 * request through PPNetwork; the result reaches the caller's callback.
 */
public class PPPurchaseGoogleApi {
	private PPPurchaseGoogleApi() {
	}

	/** Asks for the developer payload to buy the item with, and the item's product type. */
	public static void requestIapPayloadV3(String inAppId, String userPayload, PPCallback<IAPRequest> callback) {
		PPRequest<JsonResult<IAPRequest>> request = new PPRequestAuth<JsonResult<IAPRequest>>(HttpScheme.HTTPS, HttpMethod.POST,
				"/iap/{app_id}/google/payload/v3", new TypeToken<JsonResult<IAPRequest>>() {}.getType());
		request.addParam("app_id", PPApp.getAppId());
		request.addParam("inapp_id", inAppId);
		request.addParam("user_payload", userPayload);
		PPNetwork.requestCallback(request, callback);
	}

	/** Has the server verify the orders ({"orders": [{"signedData", "signature"}]}); one result each. */
	public static void requestVerifyV3(String orderJson, PPCallback<List<IAPResult>> callback) {
		PPRequest<JsonResult<List<IAPResult>>> request = new PPRequestAuth<JsonResult<List<IAPResult>>>(HttpScheme.HTTPS, HttpMethod.POST,
				"/iap/{app_id}/google/verify/v3", new TypeToken<JsonResult<List<IAPResult>>>() {}.getType());
		request.addParam("app_id", PPApp.getAppId());
		request.addParam("orders", orderJson);
		PPNetwork.requestCallback(request, callback);
	}

	/** Tells the server that the purchase of this payId is finished. */
	public static void requestFinishV3(String payId, PPCallback<Boolean> callback) {
		PPRequest<JsonResult<Boolean>> request = new PPRequestAuth<JsonResult<Boolean>>(HttpScheme.HTTPS, HttpMethod.POST,
				"/iap/{app_id}/google/finish/v3", new TypeToken<JsonResult<Boolean>>() {}.getType());
		request.addParam("app_id", PPApp.getAppId());
		request.addParam("pay_id", payId);
		PPNetwork.requestCallback(request, callback);
	}
}
