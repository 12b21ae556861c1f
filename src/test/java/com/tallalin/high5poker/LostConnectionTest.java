package com.tallalin.high5poker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tallalin.classes.HFApplication;
import com.tallalin.classes.HFPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LostConnectionTest {

	private StandInServer mServer;

	@Before
	public void startServer() throws Exception {
		mServer = StandInServer.start(AppRun.BALANCER_PORT, 0, true);
	}

	@After
	public void stopServer() {
		if (HFPlayer.getInstance() != null) {
			HFPlayer.getInstance().clear(true);
		}
		mServer.stop();
	}

	@Test
	public void aLostNetworkTellsThePlayerAndClosesTheSocket() throws Exception {
		AppRun.guestInLobby();
		HFPlayer player = HFPlayer.getInstance();
		HFApplication app = HFApplication.getInstance();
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
		mServer.stop();

		AppRun.next(HFLoginActivity.class);
		assertTrue(ShadowToast.showedToast("The connection to the server was lost."));
	}
}
