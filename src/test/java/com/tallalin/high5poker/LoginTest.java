/*
 * Checks guest login against the local server. The lobby must show "Guest", positive money and a
 * money label. Exactly one daily-bonus toast must appear, found by its text in the lobby's
 * container through the SecondPlayer helpers. The second test stores a game-server address where
 * nothing listens, so the guest button's connection fails with the failed_to_connect alert. It
 * then reports a handshake error with no cause straight to HFPlayer, which must bring up the
 * session_timeout alert instead.
 */
package com.tallalin.high5poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltarel.high5poker.R;
import com.tallalin.classes.HFApplication;
import com.tallalin.classes.HFPlayer;

import io.socket.SocketIOException;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public final AppRun.Server mServer = new AppRun.Server(true);

	@Test
	public void guestLoginReachesTheLobbyWithTheServersStatistics() throws Exception {
		HFLobbyActivity lobby = AppRun.guestInLobby();
		HFPlayer player = HFPlayer.getInstance();
		assertEquals("Guest", ((TextView) lobby.findViewById(R.id.player_name)).getText().toString());
		assertEquals(player.mStatistics.mMoney > 0, true);
		assertTrue(((TextView) lobby.findViewById(R.id.player_money)).getText().length() > 0);

		// the daily bonus (game.json's 500) comes at connect, while login is in front; shown once
		final ViewGroup container = (ViewGroup) lobby.findViewById(R.id.lobby_main_container);
		// The toast arrives after connecting, so the looper is idled until one is found.
		AppRun.idleUntil("the daily bonus toast", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return !SecondPlayer.toasts(container, "Daily Bonus").isEmpty();
			}
		});
		// A further half second gives a second toast time to appear before the count must be
		// exactly one.
		AppRun.idleFor(500);
		List<View> bonus = SecondPlayer.toasts(container, "Daily Bonus");
		assertEquals(1, bonus.size());
		assertEquals("You got 500 free chips!", SecondPlayer.text(bonus.get(0), R.id.toast_message));
	}

	@Test
	public void aRefusedConnectionShowsTheNetworkDialogAndAnErrorWithNoCauseTheSessionDialog() throws Exception {
		// Port 1 on the loopback address refuses the connection; commit writes synchronously, so
		// the login screen reads the new address.
		HFApplication.getInstance().mPrefs.edit().putString("gameserver_ip", "127.0.0.1").putInt("gameserver_port", 1).commit();
		HFLoginActivity login = Robolectric.buildActivity(HFLoginActivity.class).setup().get();
		login.findViewById(R.id.login_guestloginbtn).performClick();
		AppRun.idleUntil("the network dialog", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals(login.getString(R.string.failed_to_connect),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// The exception carries no cause, which must lead to the session dialog rather than the
		// network one.
		HFPlayer.getInstance().socketIOHandshakeFailed(null, new SocketIOException("Handshake refused", null));
		AppRun.idleFor(200);
		assertEquals(login.getString(R.string.session_timeout),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
