package com.brareno.purchase.api.model;

import com.brareno.purchase.model.ProductType;

/** The platform server's answer to a payload request: what to buy, and the developer payload to buy it with. */
public class IAPRequest {
	private ProductType useType;
	private String inappId;
	private String payload;

	public ProductType getUseType() {
		return useType;
	}

	public String getInappId() {
		return inappId;
	}

	public String getPayload() {
		return payload;
	}
}
