package com.tallalin.high5poker;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beltarel.high5poker.R;
import com.tallalin.classes.HFCard;
import com.tallalin.classes.HFGameHand;
import com.tallalin.classes.HFPlayer;
import com.tallalin.classes.HFStatistics;
import com.tallalin.classes.HFToastPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The second app instance of TwoPlayersTest, run by it in a JVM of its own (no "Test" in the
 * name, so surefire does not run it alone). Logged in with Facebook as the account its system
 * properties name, it accepts the challenge, plays, answers the chat and leaves the game; it
 * reports what it saw on stdout, one "SECOND key value" line each, and fails (exit code 1) if
 * a wait runs out.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondPlayer {

	/** Cards each player places before the chat (the fifth of a line would go by itself). */
	static final int MOVES = 3;

	@After
	public void end() {
		if (HFPlayer.getInstance() != null) {
			HFPlayer.getInstance().clear(true);
		}
	}

	@Test
	public void acceptsTheChallengePlaysChatsAndLeaves() throws Exception {
		HFLobbyActivity lobby = facebookInLobby();
		final ViewGroup container = (ViewGroup) lobby.findViewById(R.id.lobby_main_container);
		AppRun.idleUntil("the challenge toast", 150000, () -> !toasts(container, "Game Request").isEmpty());
		View toast = toasts(container, "Game Request").get(0);
		report("toast", text(toast, R.id.toast_message));
		toast.findViewById(R.id.toast_action).performClick();

		HFGameActivity game = AppRun.next(HFGameActivity.class);
		play(game, false);
		HFPlayer player = HFPlayer.getInstance();
		report("hands", hands(player.mGameHand) + " / " + hands(player.mOpponent.mGameHand));

		final View bubble = game.findViewById(R.id.oppo_chat_bubble_text_container);
		AppRun.idleUntil("the first player's message", 60000, () -> bubble.getVisibility() == View.VISIBLE);
		report("heard", text(bubble, R.id.oppo_chat_bubble_text));
		say(game, "Sorry Dana, I must go");

		HFStatistics stat = player.mStatistics;
		report("before", stat.mMoney + " " + stat.mLose);
		game.findViewById(R.id.board_icon_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		report("after", stat.mMoney + " " + stat.mLose + " " + game.isFinishing());
	}

	/**
	 * From the launcher to the lobby, logged in with the Facebook stand-in. The splash gets a
	 * longer wait than AppRun.next gives: a cold JVM beside the other player's is slow.
	 */
	static HFLobbyActivity facebookInLobby() throws Exception {
		Robolectric.buildActivity(HFSplashActivity.class).setup();
		AppRun.idleUntil("the splash done", 60000, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		AppRun.next(HFLobbyActivity.class);
		AppRun.next(HFLoginActivity.class).findViewById(R.id.login_facebookloginbtn).performClick();
		return AppRun.next(HFLobbyActivity.class);
	}

	/**
	 * Places MOVES cards as the turns come, then waits until the opponent's MOVES are shown. Each
	 * JVM runs its clock at its own pace, so the two sides first meet when both deals are over
	 * (a file each in the directory "players.dir" names; the clocks stand still meanwhile): the
	 * app takes no opponent's move in mid-deal, which a person never makes that fast.
	 */
	static void play(HFGameActivity game, boolean drag) throws Exception {
		final HFPlayer player = HFPlayer.getInstance();
		AppRun.runUntil("the deal", 60000, () -> player.mGameHand.totalCards() == 5
				&& player.mOpponent.mGameHand.totalCards() == 5 && player.mBoard.mDealCards == null);
		final File dir = new File(System.getProperty("players.dir"));
		new File(dir, player.mUser.mUID).createNewFile();
		AppRun.idleUntil("the other deal", 120000, () -> new File(dir, player.mOpponent.mUser.mUID).exists());
		for (int n = 0; n < MOVES; n++) {
			AppRun.place(game, AppRun.awaitTurn(game), drag);
		}
		AppRun.runUntil("the opponent's moves", 60000, () -> player.mOpponent.mGameHand.totalCards() == 5 + MOVES);
	}

	/** Writes a message in the chat popup and sends it. */
	static void say(HFGameActivity game, String message) {
		game.findViewById(R.id.board_icon_chat).performClick();
		android.app.Dialog chat = ShadowDialog.getLatestDialog();
		((EditText) chat.findViewById(R.id.edit_chat_text_input)).setText(message);
		chat.findViewById(R.id.chat_send).performClick();
	}

	/** The cards of each hand, in the order of their names (the hand evaluator sorts a player's own). */
	static String hands(HFGameHand hand) {
		String text = "";
		for (int i = 0; i < 5; i++) {
			List<String> cards = new ArrayList<>();
			for (HFCard card : hand.mHighFiveHand.get(i).cards) {
				cards.add(card.toString());
			}
			Collections.sort(cards);
			text += cards;
		}
		return text;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The toasts with this title in a screen's container, in the order shown. */
	static List<View> toasts(ViewGroup container, String title) {
		List<View> toasts = new ArrayList<>();
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (child instanceof HFToastPopup && text(child, R.id.toast_title).equals(title)) {
				toasts.add(child);
			}
		}
		return toasts;
	}

	private static void report(String key, Object value) {
		System.out.println("SECOND " + key + " " + value);
	}
}
