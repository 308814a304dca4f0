package com.brareno.purchase.model;

/** What an item is sold as. The platform server names it for each item. */
public enum ProductType {
	CONSUMABLE,
	SUBSCRIPTION
}
