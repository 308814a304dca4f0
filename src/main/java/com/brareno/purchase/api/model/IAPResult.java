package com.brareno.purchase.api.model;

/** A purchase the platform server verified: its payId finishes it, and the store's token names it. */
public class IAPResult {
	private String payId;
	private String googlePurchaseToken;

	public String getPayId() {
		return payId;
	}

	public String getGooglePurchaseToken() {
		return googlePurchaseToken;
	}
}
