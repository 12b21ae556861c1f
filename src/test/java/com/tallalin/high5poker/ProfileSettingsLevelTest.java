/*
 * Four tests against the local server. A guest renamed in the profile must show the new name in
 * the lobby, on the game board and on the leaderboard, which must follow the server's own order.
 * The leaderboard must also fail cleanly when its API port is unreachable, and with both boosters
 * on, highlights must follow the next card. Every settings toggle must be stored and read back,
 * music must follow its toggle even across a background trip, and Account must log out. A Facebook
 * logout must close the session. Objectives and level up are driven directly and must survive a
 * new login. Helpers find settings rows by title and read the sound engine's music player by
 * reflection.
 */
package com.tallalin.high5poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.beltarel.high5poker.R;
import com.facebook.Session;
import com.tallalin.classes.HFApplication;
import com.tallalin.classes.HFCard;
import com.tallalin.classes.HFEnumTypes.HFHandEvalResultType;
import com.tallalin.classes.HFEnumTypes.HFObjectiveWinTypeValue;
import com.tallalin.classes.HFPlayer;
import com.tallalin.classes.helpers.HFRemoteSettingsManager;
import com.tallalin.classes.popup.HFLevelUpPopup;
import com.tallalin.sound.SoundEngine;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;


/** Job 8: profile, settings, leaderboard, level up and objectives. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsLevelTest {

	/**
	 * TOGGLES and KEYS run in parallel: the row titled TOGGLES[i] is stored under the preference
	 * KEYS[i].
	 */
	private static final String[] TOGGLES = { "Music", "Sound effects", "Vibrate", "Daily bonus", "Game invites", "News",
			"Highlight cards", "Hand strength" };
	private static final String[] KEYS = { "SETTINGS_MUSIC", "SETTINGS_EFFECTS", "SETTINGS_VIBRATE", "NOTIFICATION_DAILY_BONUS",
			"NOTIFICATION_GAME_INVITES", "NOTIFICATION_NEWS", "BOOSTER_HIGHLIGHTED", "BOOSTER_PROBABILITY" };

	@Rule
	public final AppRun.Server mServer = new AppRun.Server(true);

	@Test
	public void aGuestRenamedInTheProfileShowsInTheLobbyTheLeaderboardAndOnTheBoardWithTheBoosters() throws Exception {
		HFLobbyActivity lobby = AppRun.guestInLobby();
		// Tapping the player image opens the profile dialog.
		lobby.findViewById(R.id.player_image).performClick();
		Dialog profile = ShadowDialog.getLatestDialog();
		// game.json's three achievements, one row each
		assertEquals(3, ((ViewGroup) profile.findViewById(R.id.achiv_scrollview_container)).getChildCount());
		// edit_name shows the name field; Enter submits it and idling lets the lobby label update.
		profile.findViewById(R.id.edit_name).performClick();
		EditText name = (EditText) profile.findViewById(R.id.name);
		name.setText("Ziva");
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ziva", text(lobby.findViewById(R.id.player_name)));
		profile.cancel();

		// the server took the new name: the leaderboard lists it, in the server's ranking order
		lobby.findViewById(R.id.leader_board_button).performClick();
		final ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.leaders_board_horizontal_list);
		// Rows come from a network request, so the looper is idled until some exist.
		AppRun.idleUntil("the leaderboard", 10000, () -> rows.getChildCount() > 0);
		// The same endpoint is read directly, and the shown names must equal the server's list in
		// order and count.
		JSONArray players = new JSONObject(new String(new URL("http://127.0.0.1:" + mServer.get().httpPort() + "/leaderboard/global")
				.openStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("players");
		List<String> ranked = new ArrayList<>();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < players.length(); i++) {
			ranked.add(players.getJSONObject(i).getString("name"));
		}
		for (int i = 0; i < rows.getChildCount(); i++) {
			shown.add(text(rows.getChildAt(i).findViewById(R.id.leader_name)));
		}
		assertEquals(ranked, shown);
		assertTrue(shown.contains("Ziva"));

		// with the server out of reach the board stops loading and tells so
		SharedPreferences api = lobby.getSharedPreferences("Initializaion", Context.MODE_PRIVATE);
		int port = api.getInt("api_port", -1);
		api.edit().putInt("api_port", 1).commit();
		// The last alert is remembered so the wait can tell when a new one appears.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		lobby.findViewById(R.id.leader_board_button).performClick();
		View loader = ShadowDialog.getLatestDialog().findViewById(R.id.loading_panel_container);
		AppRun.idleUntil("the failure", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		assertEquals(lobby.getString(R.string.failed_to_connect), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// After the failure the loading panel must be hidden.
		assertEquals(View.GONE, loader.getVisibility());
		api.edit().putInt("api_port", port).commit();

		// both boosters on, then a game against the robot
		lobby.findViewById(R.id.menu_settings).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		// A click flips a toggle, so it is clicked only when off.
		for (String booster : new String[] { "Highlight cards", "Hand strength" }) {
			if (!toggle(settings, booster).isChecked()) {
				toggle(settings, booster).performClick();
			}
		}
		lobby.findViewById(R.id.left_menu_item).performClick();
		// The invite uses the seek bar's starting bet.
		ShadowDialog.getLatestDialog().findViewById(R.id.invite_button).performClick();
		HFGameActivity game = AppRun.next(HFGameActivity.class);
		assertEquals("Ziva", text(game.findViewById(R.id.player_name)));
		// each turn, every shown card of the next card's rank is highlighted and no other; on until one is
		boolean matched = false;
		// Checks the highlights on each turn and places by tap until one turn has a shown card of
		// the next card's rank; a game ending without one fails at the null turn.
		while (!matched) {
			View next = AppRun.awaitTurn(game);
			assertNotNull("no card of a next card's rank in the whole game", next);
			matched = highlightsFollowTheNextCard(game);
			if (!matched) {
				AppRun.place(game, next, false);
			}
		}
		// The hand-strength booster draws five bars.
		assertEquals(5, AppRun.barometers(game));
	}

	@Test
	public void eachSettingsToggleIsStoredAndReadBackAndTheAccountButtonLogsOut() throws Exception {
		// the host's media player answers for every sound, so that the music really plays
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		HFLobbyActivity lobby = AppRun.guestInLobby();
		// With the media info provider every sound loads, so music is playing in the lobby.
		assertTrue("music in the lobby", musicPlaying());
		lobby.findViewById(R.id.menu_settings).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		toggle(settings, "Music").performClick();
		assertFalse("music off", musicPlaying());
		toggle(settings, "Music").performClick();
		assertTrue("music on again", musicPlaying());
		boolean[] before = new boolean[TOGGLES.length];
		// Each toggle's state is noted and then flipped.
		for (int i = 0; i < TOGGLES.length; i++) {
			before[i] = toggle(settings, TOGGLES[i]).isChecked();
			toggle(settings, TOGGLES[i]).performClick();
		}
		// Closing and reopening builds the rows again from the stored values.
		settings.findViewById(R.id.exit_popup).performClick();

		lobby.findViewById(R.id.menu_settings).performClick();
		settings = ShadowDialog.getLatestDialog();
		for (int i = 0; i < TOGGLES.length; i++) {
			assertEquals(TOGGLES[i], !before[i], toggle(settings, TOGGLES[i]).isChecked());
			// The default is the old state, so a key that was never written fails the check.
			assertEquals(KEYS[i], !before[i], HFApplication.getInstance().mPrefs.getBoolean(KEYS[i], before[i]));
		}

		// music off (above), then the app goes to the background and back (as in BonusClockTest)
		AppRun.idleUntil("the bonus clock", 10000, () -> HFApplication.getInstance().mClockCounter != null);
		// One started screen, so the stop counts as leaving the app.
		HFActivity.sStartedActivities = 1;
		Instrumentation screens = new Instrumentation();
		// Only stop and start are called; the return must not restart music switched off in
		// settings.
		screens.callActivityOnStop(lobby);
		screens.callActivityOnStart(lobby);
		assertFalse("music off after the background", musicPlaying());

		// The Account button logs out: the player singleton becomes null and the lobby then the
		// login screen open.
		account(settings).performClick();
		assertNull(HFPlayer.getInstance());
		AppRun.next(HFLobbyActivity.class);
		AppRun.next(HFLoginActivity.class);
	}

	@Test
	public void loggingOutAFacebookPlayerClosesTheSessionAndForgetsItsToken() throws Exception {
		// The same splash, lobby, login and Facebook button path as in FacebookLoginTest.
		Robolectric.buildActivity(HFSplashActivity.class).setup();
		AppRun.next(HFLobbyActivity.class);
		AppRun.next(HFLoginActivity.class).findViewById(R.id.login_facebookloginbtn).performClick();
		HFLobbyActivity lobby = AppRun.next(HFLobbyActivity.class);
		Session session = Session.getActiveSession();
		assertTrue(session.isOpened());

		lobby.findViewById(R.id.menu_settings).performClick();
		account(ShadowDialog.getLatestDialog()).performClick();
		// Logging out must close the session and drop its access token.
		assertTrue(session.isClosed());
		assertNull(session.getAccessToken());
		assertNull(HFPlayer.getInstance());
		AppRun.next(HFLobbyActivity.class);
		AppRun.next(HFLoginActivity.class);
	}

	@Test
	public void objectivesArePostedAndMarkedAndLevelUpWaitsForThemThenShowsItsPopup() throws Exception {
		HFLobbyActivity lobby = AppRun.guestInLobby();
		HFPlayer player = HFPlayer.getInstance();
		// as the game does when a placed card earns XP: deposit, then check
		player.mStatistics.depositXP(player.mStatistics.mNextXp);
		player.checkForLevelUp();
		// The level stays 1 because level up waits for the objectives.
		assertEquals(1, player.mStatistics.mLevel);

		// A reported pair records the one-pair objective as the only key.
		player.updateObjectiveWithPlayerHandValue(HFHandEvalResultType.HFHandEvalResultTypeOnePair.ordinal());
		assertEquals(Collections.singletonList(HFObjectiveWinTypeValue.HFObjectiveWinTypeOnePair.getValue()),
				Collections.list(player.mObjectives.keys()));
		assertEquals(1, player.mStatistics.mLevel);

		// Winning three hands completes the last objective, so the level-up popup opens over the
		// lobby.
		player.updateObjectiveWithPlayerWinScore(3);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup instanceof HFLevelUpPopup && popup.isShowing());
		assertSame(lobby, ((ContextWrapper) popup.getContext()).getBaseContext());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));   // its animation plays out
		// After the animation the level is 2, XP is 0, the next target is level index 1's
		// mCompleteLevelXp and the objectives are cleared.
		assertEquals(2, player.mStatistics.mLevel);
		assertEquals(0, player.mStatistics.mXp);
		assertEquals(HFRemoteSettingsManager.instance.mHFLevelsList.get(1).mCompleteLevelXp, player.mStatistics.mNextXp);
		assertTrue(player.mObjectives.isEmpty());

		// level 2 asks for two pairs: a pair is not two pairs
		player.updateObjectiveWithPlayerHandValue(HFHandEvalResultType.HFHandEvalResultTypeOnePair.ordinal());
		assertTrue(player.mObjectives.isEmpty());
		player.updateObjectiveWithPlayerHandValue(HFHandEvalResultType.HFHandEvalResultTypeTwoPair.ordinal());
		assertNotNull(player.mObjectives.get(HFObjectiveWinTypeValue.HFObjectiveWinTypeTwoPairs.getValue()));

		// the server kept the level and the objective: log out and in again
		lobby.findViewById(R.id.menu_settings).performClick();
		account(ShadowDialog.getLatestDialog()).performClick();
		AppRun.next(HFLobbyActivity.class);
		AppRun.next(HFLoginActivity.class).findViewById(R.id.login_guestloginbtn).performClick();
		AppRun.next(HFLobbyActivity.class);
		assertEquals(2, HFPlayer.getInstance().mStatistics.mLevel);
		assertEquals(Collections.singletonList(HFObjectiveWinTypeValue.HFObjectiveWinTypeTwoPairs.getValue()),
				Collections.list(HFPlayer.getInstance().mObjectives.keys()));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Fills the list's rows through Robolectric's shadow, then returns the first row whose text
	 * contains title.
	 */
	private static View row(Dialog settings, String title) {
		ListView list = (ListView) settings.findViewById(R.id.settings_list);
		shadowOf(list).populateItems();
		return shadowOf(list).findItemContainingText(title);
	}

	/**
	 * mMusicPlayer is private, so it is read by reflection; no player counts as not playing.
	 */
	private static boolean musicPlaying() throws Exception {
		Field music = SoundEngine.class.getDeclaredField("mMusicPlayer");
		music.setAccessible(true);
		MediaPlayer player = (MediaPlayer) music.get(SoundEngine.sharedEngine());
		return player != null && player.isPlaying();
	}

	private static View account(Dialog settings) {
		return row(settings, "Account").findViewById(R.id.subcategory_button);
	}

	private static ToggleButton toggle(Dialog settings, String title) {
		return (ToggleButton) row(settings, title).findViewById(R.id.subcategory_toggle_button);
	}

	/** Whether some shown card has the next card's rank; asserts that those, and only those, are highlighted. */
	private static boolean highlightsFollowTheNextCard(HFGameActivity game) {
		// Visits every card in both players' holders for hands 1 to 5, finding holders by name. A
		// card must be highlighted exactly when its rank equals mNextCard's and its face is
		// visible, so covered cards stay plain. Returns whether any card matched.
		HFCard next = HFPlayer.getInstance().mBoard.mNextCard;
		boolean matched = false;
		for (int hand = 1; hand < 6; hand++) {
			for (String holder : new String[] { "player_cards_holder_1" + hand, "opponent_cards_holder_2" + hand }) {
				ViewGroup cards = (ViewGroup) game.findViewById(game.getResources().getIdentifier(holder, "id", game.getPackageName()));
				for (int i = 0; i < cards.getChildCount(); i++) {
					HFCard_HD card = (HFCard_HD) cards.getChildAt(i);
					boolean match = card.mHFCard.getRank() == next.getRank() && card.mCardFace.getVisibility() == View.VISIBLE;
					assertEquals(card.mHFCard + " with " + next, match, card.mCardIsHighLighted);
					matched |= match;
				}
			}
		}
		return matched;
	}
}
