/*
 * Changes the active network under Robolectric and broadcasts the connectivity change, then reads
 * the application's connection flags. It checks that having no network marks the connection lost
 * and that a connected network clears it. It also checks that a signal still connecting counts as
 * weak only once more than ten seconds of looper time have passed, and that connecting resets
 * this.
 */
package com.tallalin.classes.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.tallalin.classes.HFApplication;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

	private final HFApplication mApp = HFApplication.getInstance();

	private void networkBecomes(NetworkInfo.State state) {
		// A null state stands for no active network at all; otherwise a Wi-Fi network in the given
		// state is made.
		NetworkInfo info = state == null ? null : ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_WIFI, 0, true, state);
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast reaches the receiver only when the main looper runs, so it is idled before
		// any check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void noNetworkMarksTheConnectionLost() {
		networkBecomes(null);
		assertTrue(mApp.mConnectionLost);
		networkBecomes(NetworkInfo.State.CONNECTED);
		assertFalse(mApp.mConnectionLost);
	}

	@Test
	public void aSignalStillConnectingAfterTenSecondsReachesTheLimitUntilConnected() {
		networkBecomes(NetworkInfo.State.CONNECTING);
		assertFalse(mApp.mConnectionLost);
		// At exactly ten seconds the limit is not yet reached; one second more reaches it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(mApp.mConnectivityReceiver.reachLimitTimeOfWeakSignal());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(mApp.mConnectivityReceiver.reachLimitTimeOfWeakSignal());

		// Becoming connected clears the weak-signal limit.
		networkBecomes(NetworkInfo.State.CONNECTED);
		assertFalse(mApp.mConnectivityReceiver.reachLimitTimeOfWeakSignal());
	}
}
