/*
 * Purchase error codes numbered 4001 to 4004, read through the public code field.
 */
package com.brareno.purchase.exception.model;

/** Purchase errors of any store. */
public enum PayErrorCode {
	API_ERR_PAY_INVALID_PAY_ID(4001),
	API_ERR_PAY_VERIFY_TIMEOUT(4002),
	/**
	 * On this code, PPPurchaseStore.purchase verifies the owned item instead of failing.
	 */
	API_ERR_PAY_ITEM_NOT_CONSUME(4003),
	API_ERR_PAY_ITEM_NOT_EFFECT(4004);

	public final int code;

	PayErrorCode(int code) {
		this.code = code;
	}
}
