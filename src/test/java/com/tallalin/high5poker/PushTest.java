/*
 * Checks how a push message becomes a notification. A receive broadcast addressed to the app is
 * sent, and the main looper is idled so the receiver runs. The service the receiver starts is then
 * built and its intent handled, and the notifications it posts are inspected. A plain message must
 * yield one notification that opens the splash screen, while the send_error and deleted_messages
 * types must yield none.
 */
package com.tallalin.high5poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	/** Sends a GCM message as the push service does, and runs the service the receiver starts. */
	private NotificationManager push(String messageType) {
		// Category and package address the broadcast to this app only; "message" carries the text
		// the notification is later expected to show.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(mApp.getPackageName())
				.setPackage(mApp.getPackageName()).putExtra("message", "Your turn");
		if (messageType != null) {
			intent.putExtra("message_type", messageType);
		}
		mApp.sendBroadcast(intent);
		// Broadcasts are delivered on the main looper, so until it is idled nothing is received
		// and no started service is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(mApp).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run a started service by itself, so the test builds one from the
		// recorded intent and handles that intent synchronously.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
		return (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void aPushMessageBecomesANotificationThatOpensTheSplash() {
		NotificationManager manager = push(null);
		assertEquals(1, shadowOf(manager).size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Your turn", shadowOf(notification).getContentText());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(HFSplashActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void sendErrorAndDeletedMessagesPostNoNotification() {
		// Both pushes post to the same NotificationManager, so the second check confirms that
		// neither message type posted anything.
		assertTrue(shadowOf(push("send_error")).getAllNotifications().isEmpty());
		assertTrue(shadowOf(push("deleted_messages")).getAllNotifications().isEmpty());
	}
}
