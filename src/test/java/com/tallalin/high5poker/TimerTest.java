package com.tallalin.high5poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.beltarel.high5poker.R;
import com.tallalin.classes.HFGameHand;
import com.tallalin.classes.HFPlayer;
import com.tallalin.classes.HFStatistics;
import com.tallalin.classes.interfaces.TimerDelegates;
import com.tallalin.classes.popup.HFRematchPopup;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


/**
 * Job 7, the timer, and hide and seek. Turns are timed on Robolectric's clock, which
 * AppRun.runUntil moves about five times faster than real time; its frames make each 50 ms tick of
 * the clock bar about a quarter longer, so a turn lasts up to about 1.25 times its length.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {

	@Rule
	public final AppRun.Server mServer = new AppRun.Server(true);
	private HFLobbyActivity mLobby;

	@Before
	public void guestInLobby() throws Exception {
		mLobby = AppRun.guestInLobby();
	}

	/** A game in the given mode, its first card placed (the tutorial's turn has no clock). */
	private HFGameActivity gameAfterTheFirstCard(int modeButton) throws Exception {
		AppRun.invite(mLobby, modeButton, 0);
		HFGameActivity game = AppRun.next(HFGameActivity.class);
		AppRun.place(game, AppRun.awaitTurn(game), false);
		return game;
	}

	/** Waits out the player's clock; returns how long its bar ran, in seconds of the app's clock. */
	private static double clockRunsOut(HFGameActivity game) throws Exception {
		View bar = game.findViewById(R.id.timer_player);
		AppRun.runUntil("the player's clock", 10000, () -> bar.getVisibility() == View.VISIBLE);
		long start = SystemClock.uptimeMillis();
		AppRun.runUntil("the clock to run out", 30000, () -> bar.getVisibility() != View.VISIBLE);
		return (SystemClock.uptimeMillis() - start) / 1000.0;
	}

	@Test
	public void aFirstTimeoutPlacesTheCardAndASecondLosesTheGameOnFastAndFuriousShortClock() throws Exception {
		HFGameActivity game = gameAfterTheFirstCard(R.id.middle_menu_item);
		HFStatistics stat = HFPlayer.getInstance().mStatistics;
		int money = stat.mMoney, losses = stat.mLose;

		// 10 s, into the first open hand
		double clock = clockRunsOut(game);
		assertTrue("" + clock, clock >= 10 && clock < 15);
		assertEquals(7, HFPlayer.getInstance().mGameHand.totalCards());
		assertEquals(2, HFPlayer.getInstance().mGameHand.cardNumberInHand(2));

		AppRun.runUntil("the second timeout", 30000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog lost = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your time is up! you lose.", shadowOf(lost).getMessage().toString());
		assertEquals(money - 100, stat.mMoney);
		assertEquals(losses + 1, stat.mLose);
		lost.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void hideAndSeekCoversTheOpponentsLaterCardsUntilTheRevealOnTheClassicClock() throws Exception {
		HFGameActivity game = gameAfterTheFirstCard(R.id.right_menu_item);
		double clock = clockRunsOut(game);
		assertTrue("" + clock, clock >= 30 && clock < 45);

		HFGameHand hands = HFPlayer.getInstance().mGameHand;
		while (hands.totalCards() < 24) {
			AppRun.place(game, AppRun.awaitTurn(game), false);
		}
		AppRun.runUntil("the player's last card", 10000, () -> hands.gameOver());
		for (int hand = 1; hand <= 5; hand++) {
			assertEquals(hand < 5 ? "FFBBB" : "FFBB", AppRun.faces(game, hand));
		}
		ViewGroup board = (ViewGroup) game.findViewById(R.id.game_board);
		int views = board.getChildCount();
		AppRun.runUntil("the rematch popup", 20000, () -> ShadowDialog.getLatestDialog() instanceof HFRematchPopup);
		for (int hand = 1; hand <= 5; hand++) {
			assertEquals("FFFFF", AppRun.faces(game, hand));
		}
		// the reveal ran once: one pair of chips flew to the winner
		assertEquals(views + 2, board.getChildCount());
	}

	@Test
	public void aClockBarStartedAgainRunsOneLoopFromTheFullWidth() throws Exception {
		HFTimerLine bar = new HFTimerLine(mLobby);
		final int[] finished = new int[1];
		TimerDelegates delegate = () -> finished[0]++;
		// stopped and started within one frame, as at the next turn: half of one second later,
		// half the bar is left
		bar.startTimer(1, delegate);
		bar.stopTimer();
		bar.startTimer(1, delegate);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		int width = bar.getLayoutParams().width;
		assertEquals(0, finished[0]);
		assertTrue(width + " of " + bar.mTimerWidth, width > bar.mTimerWidth / 4 && width < bar.mTimerWidth * 3 / 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1, finished[0]);

		// run out, then started again without a stop: a whole second again
		bar.startTimer(1, delegate);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, finished[0]);
	}
}
