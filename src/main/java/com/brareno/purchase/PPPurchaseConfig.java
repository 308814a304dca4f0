package com.brareno.purchase;

import com.brareno.purchase.google.PPPurchaseStoreGoogle;
import com.brareno.purchase.internal.PPPurchaseStore;
import com.brareno.purchase.model.PPStore;

/** The purchase set-up of the app. */
public class PPPurchaseConfig {
	private static PPStore sStore;

	private PPPurchaseConfig() {
	}

	/** The configured store; null until a store is configured. */
	public static PPStore getStore() {
		return sStore;
	}

	/** Sets the store the app sells through; the game calls it once at start. */
	public static void setStore(PPStore store) {
		sStore = store;
	}

	/** The purchase calls of the configured store; null until a store is configured. */
	public static PPPurchaseStore<?> getPurchaseStore() {
		return sStore == PPStore.GOOGLEPLAY ? new PPPurchaseStoreGoogle() : null;
	}
}
