package com.tallalin.classes.inappUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The store's details of the products asked for, by sku; IabHelper fills it.
 */
public class Inventory {
	private Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

	/**
	 * null for a sku the store did not describe.
	 */
	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.getSku(), d);
	}
}
