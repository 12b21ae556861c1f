/*
 * Follows a challenge from the lobby's mode buttons against the local server, each test starting
 * from a fresh guest in the lobby. One test invites through the middle button and waits for the
 * server to seat its robot. It then checks that the search popup closed and that the game opened
 * with the right room, mode, stake label and opponent name. Another walks the request popup's seek
 * bar through its seven bet labels and checks that a bet above the guest's chips opens the
 * buy-chips popup and sends no request. The last cancels a search and checks that the searching
 * image stops and that no game starts.
 */
package com.tallalin.high5poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltarel.high5poker.R;
import com.tallalin.classes.HFEnumTypes.HFGameModes;
import com.tallalin.classes.HFPlayer;
import com.tallalin.classes.popup.HFInAppPopup;
import com.tallalin.classes.popup.HFRequestPopup;
import com.tallalin.classes.popup.HFSearchOpponentPopup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** Job 4, a challenge: from the lobby's mode buttons through the request and search popups. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

	@Rule
	public final AppRun.Server mServer = new AppRun.Server(true);
	private HFLobbyActivity mLobby;

	@Before
	public void guestInLobby() throws Exception {
		mLobby = AppRun.guestInLobby();
	}

	@Test
	public void aChallengeOpensTheGameWithTheStakeAndModePicked() throws Exception {
		// Middle button at seek step 2, which the labels in the next test show as "5K", matching
		// the room id 5000 and the stake label asserted below.
		AppRun.invite(mLobby, R.id.middle_menu_item, 2);
		Dialog search = ShadowDialog.getLatestDialog();
		assertTrue(search instanceof HFSearchOpponentPopup && search.isShowing());

		// the stand-in seats its robot after a few seconds
		HFGameActivity game = AppRun.next(HFGameActivity.class);
		HFPlayer player = HFPlayer.getInstance();
		assertFalse(search.isShowing());
		assertEquals(5000, player.mRoomID);
		assertEquals(HFGameModes.HFFastAndFurious, player.mHFGameMode);
		assertEquals("5K", ((TextView) game.findViewById(R.id.board_money_text_player)).getText().toString());
		assertEquals(player.mOpponent.mUser.mName, ((TextView) game.findViewById(R.id.opponent_name)).getText().toString());
	}

	@Test
	public void theSeekBarStepsPickTheBetAndTooFewChipsOpenTheBuyChipsPopup() throws Exception {
		mLobby.findViewById(R.id.left_menu_item).performClick();
		HFRequestPopup request = (HFRequestPopup) ShadowDialog.getLatestDialog();
		SeekBar bar = (SeekBar) request.findViewById(R.id.seek_bar);
		TextView bet = (TextView) request.findViewById(R.id.seek_bar_value);
		String[] bets = { "100", "1K", "5K", "10K", "50K", "100K", "ALL IN!" };
		// Every step from 6 down to 0 must show the label at the same index in bets, with 6 as
		// "ALL IN!".
		for (int step = 6; step >= 0; step--) {
			bar.setProgress(step);
			assertEquals(bets[step], bet.getText().toString());
		}

		// 100K is more than a new guest's chips
		bar.setProgress(5);
		request.findViewById(R.id.invite_button).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof HFInAppPopup);
		// mRequestID stays -1, so no challenge request went out.
		assertEquals(-1, HFPlayer.getInstance().mRequestID);
	}

	@Test
	public void cancelInTheSearchPopupWithdrawsTheChallenge() throws Exception {
		// Right button at step 0, the "100" bet.
		AppRun.invite(mLobby, R.id.right_menu_item, 0);
		Dialog search = ShadowDialog.getLatestDialog();
		final View runner = search.findViewById(R.id.opponent_image_search);
		// Waits until the searching image has moved off a zero top margin, so its animation is
		// known to run before the cancel.
		AppRun.runUntil("the runner", 5000, () -> topMargin(runner) != 0);
		search.findViewById(R.id.cancel_opponent_search).performClick();
		assertFalse(search.isShowing());
		// A short real sleep and a looper idle let any pending animation step land before the stop
		// position is taken.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		int top = topMargin(runner);

		// longer than the stand-in waits before it seats a robot; the runner stays where it stopped
		final long end = System.currentTimeMillis() + 4000;
		// Each poll asserts that the margin has not moved, and the wait ends only once four
		// seconds of wall time have passed.
		AppRun.idleUntil("time", 5000, () -> {
			assertEquals(top, topMargin(runner));
			return System.currentTimeMillis() >= end;
		});
		// No activity was started, so the withdrawn challenge opened no game.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Casts the layout params to MarginLayoutParams, so it only works for views whose parent gives
	 * margins.
	 */
	private static int topMargin(View view) {
		return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin;
	}
}
