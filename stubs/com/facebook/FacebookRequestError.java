// Stand-in for the Facebook SDK 3.x FacebookRequestError: why a stand-in Request failed.
package com.facebook;

public class FacebookRequestError {
	private final String mMessage;

	FacebookRequestError(String message) {
		mMessage = message;
	}

	public String getErrorMessage() {
		return mMessage;
	}
}
