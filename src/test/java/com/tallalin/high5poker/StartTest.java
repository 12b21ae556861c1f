/*
 * Drives the splash screen's start-up against the server of the AppRun.Server rule. It covers the
 * connectivity check and its retry dialog, push registration, the balancer reply stored in the
 * preferences, the remote settings, and the move to the lobby and then the login screen. Other
 * cases check that a splash destroyed while offline starts nothing later, and that malformed
 * balancer or settings replies end in the failed-connection dialog. A last case checks that a
 * stored push token is kept only for the app version that stored it. Network state is faked
 * through the shadow ConnectivityManager.
 */
package com.tallalin.high5poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beltarel.high5poker.R;
import com.sun.net.httpserver.HttpServer;
import com.tallalin.classes.HFApplication;
import com.tallalin.classes.helpers.HFRemoteSettingsManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;


@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public final AppRun.Server mServer = new AppRun.Server(true);

	@Before
	public void freshSettings() {
		// each test starts as a fresh app would, before the settings were read
		HFRemoteSettingsManager.instance = null;
	}

	/**
	 * A null NetworkInfo means there is no active network, which is how each test puts the app
	 * offline.
	 */
	private static void network(NetworkInfo info) {
		HFApplication app = HFApplication.getInstance();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/**
	 * Counts every dialog shown in the test so far, closed ones included, so the count only grows
	 * as new dialogs appear.
	 */
	private static Callable<Boolean> dialogsShown(final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getShownDialogs().size() == count;
			}
		};
	}

	@Test
	public void startChecksConnectivityRegistersReadsTheBalancerAndSettingsAndOpensLobbyThenLogin() throws Exception {
		network(null);
		HFSplashActivity splash = Robolectric.buildActivity(HFSplashActivity.class).setup().get();
		AppRun.idleUntil("the offline dialog", 5000, dialogsShown(1));
		assertEquals(splash.getString(R.string.failed_to_connect),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// one dialog while it stays open; "try again" lets the next check show it again
		AppRun.idleFor(2000);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRun.idleUntil("the dialog again", 5000, dialogsShown(2));

		// Only the network changes here; the splash reaches the lobby through its own next check.
		network(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		AppRun.next(HFLobbyActivity.class);
		SharedPreferences prefs = HFApplication.getInstance().mPrefs;
		// A non-empty token shows that registration ran; its exact value is not checked.
		assertNotEquals("", prefs.getString("push_notification_token", ""));
		// The balancer reply is stored as two addresses, the game server and the API, both on
		// loopback at the rule server's ports.
		assertEquals("127.0.0.1", prefs.getString("gameserver_ip", ""));
		assertEquals(mServer.get().gamePort(), prefs.getInt("gameserver_port", -1));
		assertEquals("127.0.0.1", prefs.getString("api_ip", ""));
		assertEquals(mServer.get().httpPort(), prefs.getInt("api_port", -1));
		assertNotNull(HFRemoteSettingsManager.instance.mVersion);
		AppRun.next(HFLoginActivity.class);
	}

	@Test
	public void aSplashClosedWhileOfflineStartsNothingOnceOnline() throws Exception {
		network(null);
		// The splash is taken through its whole lifecycle to destroy while still offline, so a
		// later online state must not resume its start.
		Robolectric.buildActivity(HFSplashActivity.class).setup().pause().stop().destroy();
		network(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		AppRun.idleFor(3000);
		// Three seconds of idling give any leftover check time to fire; the absence of a started
		// activity and of a stored game server address shows none did.
		assertNull(shadowOf(HFApplication.getInstance()).getNextStartedActivity());
		assertEquals("", HFApplication.getInstance().mPrefs.getString("gameserver_ip", ""));
	}

	@Test
	public void aMalformedBalancerOrSettingsReplyIsShownAsAFailedConnection() throws Exception {
		// The rule's server is stopped so that this HttpServer can bind the balancer port.
		mServer.get().stop();
		// A one-element array lets the handler lambda see the reply that is changed later in the
		// test.
		final String[] balancer = { "{}" };
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), AppRun.BALANCER_PORT), 0);
		http.createContext("/", exchange -> {
			byte[] body = (exchange.getRequestURI().getPath().startsWith("/settings/") ? "{}" : balancer[0]).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		try {
			HFSplashActivity splash = Robolectric.buildActivity(HFSplashActivity.class).setup().get();
			AppRun.idleUntil("the balancer's failure", 10000, dialogsShown(1));
			balancer[0] = "{\"ip\": \"127.0.0.1\", \"port\": 1, \"api\": {\"ip\": \"127.0.0.1\", \"port\": " + AppRun.BALANCER_PORT + "}}";
			// A second splash runs the sequence again with the new reply, which raises the dialog
			// count to two.
			Robolectric.buildActivity(HFSplashActivity.class).setup();
			AppRun.idleUntil("the settings' failure", 10000, dialogsShown(2));
			assertEquals(splash.getString(R.string.failed_to_connect),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			// Neither failure moved the app on to another activity.
			assertNull(shadowOf(HFApplication.getInstance()).getNextStartedActivity());
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void aStoredPushTokenIsReusedOnlyByTheAppVersionThatStoredIt() throws Exception {
		final SharedPreferences prefs = HFApplication.getInstance().mPrefs;
		final int version = HFApplication.getAppVersion(HFApplication.getInstance());
		// commit writes synchronously, so the splash built next reads these values.
		prefs.edit().putString("push_notification_token", "kept").putInt("appVersion", version).commit();
		Robolectric.buildActivity(HFSplashActivity.class).setup();
		AppRun.next(HFLobbyActivity.class);
		assertEquals("kept", prefs.getString("push_notification_token", ""));

		// version - 1 marks the token as stored by an older build; for example, current version 5
		// is stored as 4.
		prefs.edit().putString("push_notification_token", "stale").putInt("appVersion", version - 1).commit();
		Robolectric.buildActivity(HFSplashActivity.class).setup();
		// appVersion returning to the current version signals that the new registration was saved;
		// only then is the token compared.
		AppRun.idleUntil("a new token", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return prefs.getInt("appVersion", 0) == version;
			}
		});
		assertNotEquals("stale", prefs.getString("push_notification_token", ""));
	}
}
