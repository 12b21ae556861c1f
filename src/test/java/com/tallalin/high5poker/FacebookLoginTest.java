/*
 * Sets the facebook.user.id and facebook.user.name system properties and starts the server itself
 * on AppRun.BALANCER_PORT. It then goes from splash to lobby to login and taps the Facebook
 * button. The player that reaches the lobby must be a Facebook user with that id, the active
 * session's access token and that name on screen. The @After method clears the properties, the
 * player and the server so later tests in the JVM start clean.
 */
package com.tallalin.high5poker;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.beltarel.high5poker.R;
import com.facebook.Session;
import com.tallalin.classes.HFEnumTypes;
import com.tallalin.classes.HFPlayer;
import com.tallalin.classes.HFUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

	private StandInServer mServer;

	@After
	public void stopServer() {
		System.clearProperty("facebook.user.id");
		System.clearProperty("facebook.user.name");
		// The player may be absent when the test failed before logging in.
		if (HFPlayer.getInstance() != null) {
			HFPlayer.getInstance().clear(true);
		}
		mServer.stop();
	}

	@Test
	public void facebookLoginReachesTheLobbyAsAFacebookUser() throws Exception {
		System.setProperty("facebook.user.id", "100042");
		System.setProperty("facebook.user.name", "Noa");
		// Started by hand, not through AppRun.Server, so stopServer must stop it.
		mServer = StandInServer.start(AppRun.BALANCER_PORT, 0, true);
		Robolectric.buildActivity(HFSplashActivity.class).setup();
		// The splash opens the lobby first, and the login screen follows it.
		AppRun.next(HFLobbyActivity.class);
		AppRun.next(HFLoginActivity.class).findViewById(R.id.login_facebookloginbtn).performClick();
		HFLobbyActivity lobby = AppRun.next(HFLobbyActivity.class);

		HFUser user = HFPlayer.getInstance().mUser;
		assertEquals(HFEnumTypes.HFUserType.HFUserTypeFacebook, user.mType);
		assertEquals("100042", user.mUID);
		assertEquals(Session.getActiveSession().getAccessToken(), user.mToken);
		assertEquals("Noa", ((TextView) lobby.findViewById(R.id.player_name)).getText().toString());
	}
}
