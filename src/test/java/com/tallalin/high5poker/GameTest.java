/*
 * Plays a whole game against the server's robot through the game screen, by drag and by tap. It
 * checks money, wins and XP after the result, the covered and revealed cards, and the winner
 * frames. It then checks the rematch and lobby buttons. A second test checks that a card is
 * refused by a hand that already has its card for the current line and taken by one that has not.
 * A third calls HFPlayer.calculateXPToGive directly as one hand grows from a pair to two pairs.
 * AppRun supplies waiting for turns, placing and dropping; shown finds a view by its resource
 * name.
 */
package com.tallalin.high5poker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltarel.high5poker.R;
import com.tallalin.classes.HFCard;
import com.tallalin.classes.HFEnumTypes.HFHandEvalResultType;
import com.tallalin.classes.HFGameHand;
import com.tallalin.classes.HFHand;
import com.tallalin.classes.HFPlayer;
import com.tallalin.classes.HFSettingsManager;
import com.tallalin.classes.HFStatistics;
import com.tallalin.classes.helpers.HFCommon;
import com.tallalin.classes.popup.HFRematchPopup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** Job 5, a whole game against the robot; then the placing and XP rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/** XP for 0..5 hands won, score_map in stubs/standin/settings.json. */
	private static final int[] SCORE_XP = { 0, 5, 10, 30, 40, 60 };

	@Rule
	public final AppRun.Server mServer = new AppRun.Server(true);
	private HFLobbyActivity mLobby;

	@Before
	public void guestInLobby() throws Exception {
		mLobby = AppRun.guestInLobby();
	}

	@Test
	public void aWholeGameByDragAndTapToTheResultThenRematchAndNoThanks() throws Exception {
		// The hand-strength booster is turned on so the bars can be counted after the rematch.
		HFSettingsManager.getInstance(mLobby).setBoosterProbability(true);
		AppRun.invite(mLobby, R.id.left_menu_item, 1);
		HFGameActivity game = AppRun.next(HFGameActivity.class);
		HFPlayer player = HFPlayer.getInstance();
		HFStatistics stat = player.mStatistics;

		// four cards a line by drag and by tap; the fifth of each line goes in by itself, once
		// also when its hand is tapped while it flies
		int turns = 0;
		for (; player.mGameHand.totalCards() < 24; turns++) {
			// Even turns drag the card, odd turns tap it.
			AppRun.place(game, AppRun.awaitTurn(game), turns % 2 == 0);
			if (player.mGameHand.totalCards() == 9) {
				tapHand5WhenACardFlies(game);
				AppRun.runUntil("the fifth card in", 10000, () -> player.mGameHand.totalCards() >= 10);
				AppRun.idleFor(200);
				// The tap during the flight adds nothing: the board holds exactly 10 cards and
				// hand 5 just its two.
				assertEquals(10, player.mGameHand.totalCards());
				assertEquals(2, player.mGameHand.cardNumberInHand(5));
				((ViewGroup) game.findViewById(R.id.game_board)).setOnHierarchyChangeListener(null);
			}
		}
		assertEquals(16, turns);
		// The player's 25th card goes in by itself, after which the game is over.
		AppRun.runUntil("the player's 25th card", 10000, () -> player.mGameHand.gameOver());
		// Statistics are taken here, before the result is applied, so the checks below measure the
		// change.
		int money = stat.mMoney, wins = stat.mWin, xp = stat.mXp;
		// the opponent's fifth cards are covered; the robot's last card ends the game
		for (int hand = 1; hand <= 5; hand++) {
			// Hand 5 shows only four cards because the robot's last card ends the game; the other
			// hands show four faces and a covered fifth.
			assertEquals(hand < 5 ? "FFFFB" : "FFFF", AppRun.faces(game, hand));
		}
		assertNull(AppRun.awaitTurn(game));
		// mResults[0] counts hands the player won and mResults[1] the opponent's; a tie is not a
		// win. With 3 to 2 the player wins 1000 chips and one win, and XP rises by SCORE_XP[3] =
		// 30, capped at mNextXp.
		int won = player.mBoard.mResults.get(0);
		boolean winner = won > player.mBoard.mResults.get(1);
		assertEquals(money + (winner ? 1000 : -1000), stat.mMoney);
		assertEquals(wins + (winner ? 1 : 0), stat.mWin);
		assertEquals(Math.min(stat.mNextXp, xp + SCORE_XP[won]), stat.mXp);

		// By the time the rematch popup shows, every opponent card has been turned face up.
		AppRun.runUntil("the rematch popup", 20000, () -> ShadowDialog.getLatestDialog() instanceof HFRematchPopup);
		int playerFrames = 0;
		for (int hand = 1; hand <= 5; hand++) {
			assertEquals("FFFFF", AppRun.faces(game, hand));
			// For each hand exactly one of frame_factor_6N and frame_factor_5N is visible, and the
			// 6N frames, counted as the player's, must number the hands won.
			boolean mine = shown(game, "frame_factor_6" + hand);
			assertTrue(mine != shown(game, "frame_factor_5" + hand));
			playerFrames += mine ? 1 : 0;
		}
		assertEquals(won, playerFrames);

		// The rematch clears the board and deals at once, so the first holder is empty and a turn
		// is already waiting.
		ShadowDialog.getLatestDialog().findViewById(R.id.rematch_button).performClick();
		assertEquals(0, ((ViewGroup) game.findViewById(R.id.player_cards_holder_11)).getChildCount());
		assertTrue(AppRun.awaitTurn(game) != null);
		// the new game's hand strength bars replace the old ones
		assertEquals(5, AppRun.barometers(game));
		assertNull(player.mBoard.mResults);
		assertEquals(5, player.mGameHand.totalCards());

		// The second game is played by taps until no turn is left.
		for (View card; (card = AppRun.awaitTurn(game)) != null; ) {
			AppRun.place(game, card, false);
		}
		AppRun.runUntil("the rematch popup", 20000, () -> ShadowDialog.getLatestDialog() instanceof HFRematchPopup
				&& ShadowDialog.getLatestDialog().isShowing());
		// The lobby button finishes the game screen and the lobby shows the money in its formatted
		// form.
		ShadowDialog.getLatestDialog().findViewById(R.id.lobby_button).performClick();
		assertTrue(game.isFinishing());
		assertEquals(HFCommon.stringMoneyToFormattedStringTypes(stat.mMoney),
				((TextView) mLobby.findViewById(R.id.player_money)).getText().toString());
	}

	@Test
	public void aCardGoesOnlyToAHandStillOpenOnTheLine() throws Exception {
		// Left button at seek step 0.
		AppRun.invite(mLobby, R.id.left_menu_item, 0);
		HFGameActivity game = AppRun.next(HFGameActivity.class);
		HFGameHand hands = HFPlayer.getInstance().mGameHand;
		AppRun.place(game, AppRun.awaitTurn(game), false);
		assertEquals(2, hands.cardNumberInHand(1));

		// hand 1 has its card of this line: a tap is ignored and a drop goes back to the deck
		View card = AppRun.awaitTurn(game);
		AppRun.drop(game, card, 1, false);
		AppRun.drop(game, card, 1, true);
		// A refused card slides back to the deck's origin x, read from the same dimension resource
		// the game uses.
		int deckX = (int) game.getResources().getDimension(R.dimen.hfgameviewactivity_top_card_deck_origin_x);
		AppRun.runUntil("the card back", 1000, () -> ((RelativeLayout.LayoutParams) card.getLayoutParams()).leftMargin == deckX);
		// The refused card stays on the game board, hand 1 keeps its two cards and the arrow view
		// frame_factor_arrow_61 still has an image.
		assertSame(game.findViewById(R.id.game_board), card.getParent());
		assertEquals(2, hands.cardNumberInHand(1));
		assertTrue(((ImageView) game.findViewById(R.id.frame_factor_arrow_61)).getDrawable() != null);

		// Hand 2 has no card for this line yet, so the drop is taken and the card view leaves the
		// board.
		AppRun.drop(game, card, 2, true);
		AppRun.runUntil("the card in hand 2", 1000, () -> hands.cardNumberInHand(2) == 2);
		assertNull(card.getParent());
	}

	@Test
	public void xpIsGivenOnlyWhenAHandImproves() {
		HFPlayer player = HFPlayer.getInstance();
		player.mGameHand = new HFGameHand();
		HFHand hand = player.mGameHand.mHighFiveHand.get(0);
		hand.cards.add(new HFCard(0, 0));
		// a pair at the first evaluation, still a pair, then two pairs (hand_map in settings.json)
		int[][] cards = { { 0, 1 }, { 1, 0 }, { 1, 1 } };
		int[] xp = new int[3];
		for (int i = 0; i < 3; i++) {
			HFHandEvalResultType before = hand.mCurrentHandType;
			hand.cards.add(new HFCard(cards[i][0], cards[i][1]));
			xp[i] = player.calculateXPToGive(before, 0);
		}
		// Expected XP: 5 on reaching a pair, 0 while it stays a pair, 10 on reaching two pairs.
		assertArrayEquals(new int[] { 5, 0, 10 }, xp);
		assertEquals(HFHandEvalResultType.HFHandEvalResultTypeTwoPair, hand.mCurrentHandType);
	}

	/** Taps hand 5 as soon as the card flying by itself has left, before its flight goes on. */
	private static void tapHand5WhenACardFlies(final HFGameActivity game) {
		((ViewGroup) game.findViewById(R.id.game_board)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				// The id deck_card_9999 marks the card that flies in by itself; postAtFrontOfQueue
				// puts the tap ahead of every queued message, so it lands before the flight's next
				// step.
				if (child.getId() == R.id.deck_card_9999) {
					new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> game.findViewById(R.id.player_cards_holder_15).performClick());
				}
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
	}

	/**
	 * Ids are looked up by name because they are built from hand numbers.
	 */
	private static boolean shown(HFGameActivity game, String id) {
		return game.findViewById(game.getResources().getIdentifier(id, "id", game.getPackageName())).getVisibility() == View.VISIBLE;
	}
}
