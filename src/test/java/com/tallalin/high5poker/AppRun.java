package com.tallalin.high5poker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part in the job tests: it idles the main looper while the app waits for its servers,
 * and opens each activity the app starts, as Android would. Each test class runs in its own JVM
 * (pom.xml), so the app's singletons start fresh.
 */
public final class AppRun {

	/** The balancer port that res/values/strings.xml names. */
	public static final int BALANCER_PORT = 8090;

	private AppRun() {
	}

	public static void idleUntil(String what, long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	public static void idleFor(long millis) throws Exception {
		final long end = System.currentTimeMillis() + millis;
		idleUntil("time", millis + 1000, new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() >= end;
			}
		});
	}

	/** Waits until the app starts an activity of the given class, and opens it. */
	public static <T extends Activity> T next(final Class<T> type) throws Exception {
		final Intent[] started = new Intent[1];
		idleUntil(type.getSimpleName(), 15000, new Callable<Boolean>() {
			public Boolean call() {
				Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (intent != null && intent.getComponent().getClassName().equals(type.getName())) {
					started[0] = intent;
				}
				return started[0] != null;
			}
		});
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** From the launcher to the lobby, logged in as a guest. */
	public static HFLobbyActivity guestInLobby() throws Exception {
		Robolectric.buildActivity(HFSplashActivity.class).setup();
		next(HFLobbyActivity.class);
		HFLoginActivity login = next(HFLoginActivity.class);
		login.findViewById(com.beltarel.high5poker.R.id.login_guestloginbtn).performClick();
		return next(HFLobbyActivity.class);
	}
}
