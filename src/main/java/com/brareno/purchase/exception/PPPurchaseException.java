/*
 * An exception carrying an integer error code next to a message built from the store, the code,
 * and optional product and detail text.
 */
package com.brareno.purchase.exception;

import com.brareno.base.exception.PPException;
import com.brareno.purchase.model.PPStore;
import com.brareno.purchase.model.ProductType;

/** A purchase failed; the code is a PayErrorCode or a store's error code. */
public class PPPurchaseException extends PPException {
	private static final long serialVersionUID = 1L;
	private final int mCode;

	public PPPurchaseException(PPStore store, int code) {
		this(store, code, null, null, null);
	}

	public PPPurchaseException(PPStore store, int code, ProductType productType, String productId, String message) {
		// A null productId drops the bracketed type-and-id part, even when a type is given; a null
		// message drops the colon part.
		super(store + " purchase error " + code + (productId == null ? "" : " (" + productType + " " + productId + ")")
				+ (message == null ? "" : ": " + message));
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}
}
