/*
 * Drives a guest into the lobby against a local server and checks the lobby's countdown clock held
 * by HFApplication. The clock's first reading and digit images are checked first. It must hold
 * still while the only started screen is stopped and go on from the same value on return. When it
 * reaches zero, collecting the bonus must credit the chips on the device and then on the server.
 * The helpers turn the clock's hours, minutes and seconds into a total, read the drawable resource
 * behind one digit view, and read the player's money from the server's global leaderboard over
 * HTTP.
 */
package com.tallalin.high5poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.view.View;
import android.widget.ImageView;

import com.beltarel.high5poker.R;
import com.tallalin.classes.HFApplication;
import com.tallalin.classes.HFPlayer;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Job 10: the lobby's bonus clock. */
@RunWith(RobolectricTestRunner.class)
public class BonusClockTest {

	/**
	 * The rule runs a local server for each test, and serverMoney reads that server's HTTP port
	 * through it.
	 */
	@Rule
	public final AppRun.Server mServer = new AppRun.Server(true);

	@Test
	public void theBonusClockCountsDownKeepsItsTimeInTheBackgroundAndItsCollectAddsTheBonus() throws Exception {
		final HFLobbyActivity lobby = AppRun.guestInLobby();
		final HFApplication app = HFApplication.getInstance();
		// The clock object appears some time after the lobby opens, so the main looper is idled
		// until it exists (up to 10 s), then for 1.5 s more so the countdown has ticked.
		AppRun.idleUntil("the bonus clock", 10000, () -> app.mClockCounter != null);
		AppRun.idleFor(1500);
		HFClockCounter clock = app.mClockCounter;
		// the stand-in's 240 minutes, counting down: 03:59:5x, the digits as drawables
		int left = seconds(clock);
		// The window is strictly under 14400 s and over 14395 s, so between one and four seconds
		// have gone, e.g. 14398 s reads as 03:59:58.
		assertTrue(left + " s left", left < 4 * 3600 && left > 4 * 3600 - 5);
		// For 03:59:5x the four digit views read 0, 3, 5 and 9, checked by the drawable each
		// ImageView was built from.
		assertEquals(R.drawable.counter_0, digit(clock, R.id.hours_left));
		assertEquals(R.drawable.counter_3, digit(clock, R.id.hours_right));
		assertEquals(R.drawable.counter_5, digit(clock, R.id.minutes_left));
		assertEquals(R.drawable.counter_9, digit(clock, R.id.minutes_right));

		// the app goes to the background and back: on a device only the lobby is started by now
		// (the host leaves the screens it opened before started)
		HFActivity.sStartedActivities = 1;
		// A plain Instrumentation calls the lifecycle callbacks directly, taking the lobby through
		// pause and stop as when the whole app is left.
		Instrumentation screens = new Instrumentation();
		screens.callActivityOnPause(lobby);
		screens.callActivityOnStop(lobby);
		// Read right after the stop; 1.5 s of idling must leave this value unchanged.
		left = seconds(clock);
		AppRun.idleFor(1500);
		assertEquals("stopped in the background", left, seconds(clock));
		screens.callActivityOnRestart(lobby);
		screens.callActivityOnStart(lobby);
		screens.callActivityOnResume(lobby);
		AppRun.idleFor(200);
		// The return must keep the same clock object rather than build a new one.
		assertSame(clock, app.mClockCounter);
		// At most two seconds may pass and the value may not rise: with 14390 before, 14388 to
		// 14390 pass.
		assertTrue(seconds(clock) + " s left after " + left, seconds(clock) <= left && seconds(clock) >= left - 2);
		// The child count stays 8, so coming back did not add the clock's views a second time.
		assertEquals("one set of digits", 8, clock.getChildCount());

		// four hours are not waited for: the lobby's clock is restarted, as on return, at one second
		clock.restart(0, 0, 1);
		final View collect = lobby.findViewById(R.id.collect_bonus);
		// Once the restarted clock runs out the collect button turns visible; the looper is idled
		// up to 5 s for it.
		AppRun.idleUntil("the collect button", 5000, () -> collect.getVisibility() == View.VISIBLE);
		final String uid = HFPlayer.getInstance().mUser.mUID;
		final int money = HFPlayer.getInstance().mStatistics.mMoney;
		// The server's figure is read before the click so the poll below has a baseline.
		final int serverMoney = serverMoney(uid);
		collect.performClick();
		// The click must credit app.mBonusChips to the local money at once, hide the button and
		// replace the clock with a new object.
		assertTrue(app.mBonusChips > 0);
		assertEquals(money + app.mBonusChips, HFPlayer.getInstance().mStatistics.mMoney);
		assertEquals(View.GONE, collect.getVisibility());
		assertNotSame(clock, app.mClockCounter);
		// The server's copy is updated asynchronously, so the leaderboard is polled until its
		// money is the old value plus the bonus.
		AppRun.idleUntil("the server's chips", 5000, () -> serverMoney(uid) == serverMoney + app.mBonusChips);
	}

	/**
	 * Turns getTimeLeft's {hours, minutes, seconds} into seconds, e.g. {3, 59, 58} gives 10800 +
	 * 3540 + 58 = 14398.
	 */
	private static int seconds(HFClockCounter clock) {
		int[] time = clock.getTimeLeft();
		return time[0] * 3600 + time[1] * 60 + time[2];
	}

	private static int digit(HFClockCounter clock, int id) {
		// Robolectric's drawable shadow gives the resource id the image was created from, which
		// can be compared with R.drawable values.
		return shadowOf(((ImageView) clock.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Fetches /leaderboard/global, parses it as UTF-8 JSON and returns the statistics money of the
	 * player whose _id equals uid, or -1 if that uid is not listed; network and JSON errors
	 * propagate.
	 */
	private int serverMoney(String uid) throws Exception {
		JSONArray players = new JSONObject(new String(new URL("http://127.0.0.1:" + mServer.get().httpPort() + "/leaderboard/global")
				.openStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("players");
		for (int i = 0; i < players.length(); i++) {
			if (players.getJSONObject(i).getString("_id").equals(uid)) {
				return players.getJSONObject(i).getJSONObject("statistics").getInt("money");
			}
		}
		return -1;
	}
}
