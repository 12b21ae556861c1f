package com.tallalin.classes.inappUtils;

import android.content.Context;
import android.util.Log;

import com.android.vending.billing.BillingStore;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's purchase client: asks the store for product details and buys.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	public IabHelper(Context context) {
	}

	/**
	 * A sku the store does not know, or describes unreadably, is left out.
	 */
	public Inventory queryInventory(List<String> skus) {
		Inventory inventory = new Inventory();
		for (String json : BillingStore.getInstance().getSkuDetails(new ArrayList<String>(skus))) {
			try {
				inventory.addSkuDetails(new SkuDetails(json));
			} catch (JSONException e) {
				Log.w(TAG, "unreadable sku details: " + json);
			}
		}
		return inventory;
	}

	/**
	 * True only when the store reports the purchase paid.
	 */
	public boolean purchase(String sku) {
		return BillingStore.getInstance().purchase(sku) == BillingStore.RESULT_OK;
	}
}
