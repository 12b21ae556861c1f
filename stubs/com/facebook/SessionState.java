// Stand-in for the Facebook SDK 3.x SessionState (the SDK is served by no registry here).
package com.facebook;

public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
