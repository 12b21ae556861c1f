// Stand-in for Google Analytics v3 MapBuilder: builds the fields of one hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> mFields = new HashMap<String, String>();

	private MapBuilder(String hitType) {
		mFields.put("hitType", hitType);
	}

	public static MapBuilder createAppView() {
		return new MapBuilder("appview");
	}

	// A null label or value is left out of the hit.
	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder("event");
		builder.mFields.put("eventCategory", category);
		builder.mFields.put("eventAction", action);
		if (label != null) {
			builder.mFields.put("eventLabel", label);
		}
		if (value != null) {
			builder.mFields.put("eventValue", value.toString());
		}
		return builder;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(mFields);
	}
}
