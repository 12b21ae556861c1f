// Stand-in for the AdBuddiz SDK: no ad network here, so no ad is ever ready. The context is the
// application of the last activity that asked.
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AdBuddiz {
	private static Context sContext;

	public static boolean isReadyToShowAd(Activity activity) {
		sContext = activity.getApplicationContext();
		return false;
	}

	public static void showAd(Activity activity) {
		sContext = activity.getApplicationContext();
		Log.i("AdBuddiz", "no ad to show");
	}

	public static Context getContext() {
		return sContext;
	}
}
