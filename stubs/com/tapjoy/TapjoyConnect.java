// Stand-in for the Tapjoy SDK: no offer wall here, so showing it is logged.
package com.tapjoy;

import android.util.Log;

public class TapjoyConnect {
	private static final TapjoyConnect sInstance = new TapjoyConnect();

	public static TapjoyConnect getTapjoyConnectInstance() {
		return sInstance;
	}

	public void showOffers() {
		Log.i("TapjoyConnect", "show offers");
	}
}
