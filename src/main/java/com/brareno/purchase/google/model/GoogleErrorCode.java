/*
 * Google Play billing error codes numbered 4100 through 4106 in declaration order, read through
 * the public code field.
 */
package com.brareno.purchase.google.model;

/** Purchase errors of Google Play billing. */
public enum GoogleErrorCode {
	API_ERR_PAY_GOOGLE_UNKNOWN(4100),
	API_ERR_PAY_GOOGLE_ASYNC_IN_PROGRESS(4101),
	API_ERR_PAY_GOOGLE_NOT_SUPPORTED(4102),
	API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE(4103),
	API_ERR_PAY_GOOGLE_DEVELOPER(4104),
	API_ERR_PAY_GOOGLE_ERROR(4105),
	API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED(4106);

	public final int code;

	GoogleErrorCode(int code) {
		this.code = code;
	}
}
