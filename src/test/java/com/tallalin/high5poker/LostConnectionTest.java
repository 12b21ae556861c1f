/*
 * Covers two ways of losing the server once in the lobby: the device reporting no network, and the
 * server stopping. Both must send the player back to the login screen with the lost-connection
 * toast. The network case must also show the disconnected toast and leave the socket closed.
 */
package com.tallalin.high5poker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tallalin.classes.HFApplication;
import com.tallalin.classes.HFPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class LostConnectionTest {

	@Rule
	public final AppRun.Server mServer = new AppRun.Server(true);

	@Test
	public void aLostNetworkTellsThePlayerAndClosesTheSocket() throws Exception {
		AppRun.guestInLobby();
		HFPlayer player = HFPlayer.getInstance();
		HFApplication app = HFApplication.getInstance();
		// With no active network set, the CONNECTIVITY_ACTION broadcast tells the app the device
		// is offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		AppRun.next(HFLoginActivity.class);
		assertTrue(ShadowToast.showedToast("Disconnected from High5Poker!"));
		assertTrue(ShadowToast.showedToast("The connection to the server was lost."));
		assertFalse(player.mSocket.isConnected());
	}

	@Test
	public void theServerClosingTellsThePlayerInTheLobby() throws Exception {
		AppRun.guestInLobby();
		// Stopping the rule's server drops the connection from the server's side.
		mServer.get().stop();

		AppRun.next(HFLoginActivity.class);
		assertTrue(ShadowToast.showedToast("The connection to the server was lost."));
	}
}
