// Stand-in for the Facebook SDK 3.x GraphObject: a Graph API answer around its JSON.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
	private final JSONObject mJson;

	public GraphObject(JSONObject json) {
		mJson = json;
	}

	public JSONObject getInnerJSONObject() {
		return mJson;
	}
}
