// Stand-in for the app store's billing service: it knows the app's SKUs (skus.json beside this
// file, one {"productId","price","description","title"} object each) and answers every purchase
// unpaid. Only a test in this package may put a paying store in sInstance.
package com.android.vending.billing;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingStore {
	public static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1;

	static BillingStore sInstance;

	public static synchronized BillingStore getInstance() {
		if (sInstance == null) {
			sInstance = new BillingStore();
		}
		return sInstance;
	}

	// The details of each known sku asked for, in the order asked; unknown skus are left out.
	public ArrayList<String> getSkuDetails(ArrayList<String> skus) {
		ArrayList<String> details = new ArrayList<String>();
		try (InputStream in = BillingStore.class.getResourceAsStream("skus.json")) {
			JSONArray known = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (String sku : skus) {
				for (int i = 0; i < known.length(); i++) {
					JSONObject item = known.getJSONObject(i);
					if (sku.equals(item.getString("productId"))) {
						details.add(item.toString());
					}
				}
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("skus.json is unreadable", e);
		}
		return details;
	}

	public int purchase(String sku) {
		return RESULT_USER_CANCELED;
	}
}
