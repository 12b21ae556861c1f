/*
 * Parses one product's store JSON into its sku, price and description, which stay fixed after
 * construction.
 */
package com.tallalin.classes.inappUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the store describes it in JSON.
 */
public class SkuDetails {
	private String mSku;
	private String mPrice;
	private String mDescription;

	/**
	 * A missing key throws JSONException, which IabHelper catches to leave the product out.
	 */
	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mPrice = o.getString("price");
		mDescription = o.getString("description");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getDescription() {
		return mDescription;
	}
}
