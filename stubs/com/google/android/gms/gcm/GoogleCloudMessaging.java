// Stand-in for Google Play services' GoogleCloudMessaging (GCM): no push service here.
// register() makes this device's registration token; getMessageType() reads a received intent's
// "message_type" extra, which a plain message lacks.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static GoogleCloudMessaging sInstance;

	private String mToken;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleCloudMessaging();
		}
		return sInstance;
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (mToken == null) {
			mToken = "standin-gcm-" + UUID.randomUUID();
		}
		return mToken;
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		if (type == null && intent.getExtras() != null) {
			return MESSAGE_TYPE_MESSAGE;
		}
		return type;
	}
}
