// Stand-in for the TestFlight SDK: no beta-testing service here, so take-off is logged.
package com.testflightapp.lib;

import android.app.Application;
import android.util.Log;

public class TestFlight {

	public static void takeOff(Application application, String appToken) {
		Log.i("TestFlight", "take off");
	}
}
