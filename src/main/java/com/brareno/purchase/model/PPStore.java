package com.brareno.purchase.model;

/** The store a purchase goes through. */
public enum PPStore {
	GOOGLEPLAY;

	/** The store's code in the platform server's params. */
	public String toParameterName() {
		return name();
	}
}
