// Stand-in for Google Analytics v3 EasyTracker: no analytics service here, so each hit (the
// fields set so far plus the hit's own) is written to the log under the tag "EasyTracker".
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker {
	private static EasyTracker sInstance;

	private final Map<String, String> mFields = new HashMap<String, String>();

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	public synchronized void set(String key, String value) {
		mFields.put(key, value);
	}

	public synchronized void send(Map<String, String> hit) {
		Map<String, String> fields = new HashMap<String, String>(mFields);
		fields.putAll(hit);
		Log.i("EasyTracker", "hit " + fields);
	}
}
