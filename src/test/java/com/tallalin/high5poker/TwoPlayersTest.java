/*
 * Runs two app instances against one StandInServer. This JVM logs in as account 100001 through
 * SecondPlayer.facebookInLobby and starts SecondPlayer in a child JVM as account 100002. It then
 * challenges that player, plays, chats and checks the payout when the other side leaves. A daemon
 * thread collects the child's output, and after the child exits its "SECOND key value" lines
 * become the report that the assertions compare with this side's view. A second case uses raw
 * socket Clients as extra accounts to test a declined challenge and the refusal of others while an
 * answer is pending.
 */
package com.tallalin.high5poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.beltarel.high5poker.R;
import com.tallalin.classes.HFApplication;
import com.tallalin.classes.HFEnumTypes.HFGameRequestReason;
import com.tallalin.classes.HFEnumTypes.HFPlayerStatus;
import com.tallalin.classes.HFFriendObject;
import com.tallalin.classes.HFPlayer;
import com.tallalin.classes.HFStatistics;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Job 6: two app instances play each other through the stand-in server (robots off). This JVM
 * is the first player, Dana; SecondPlayer runs in a child JVM as Eli.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoPlayersTest {

	/**
	 * Started in start() and ended through AppRun.end in end(); every Client connects to its game
	 * port.
	 */
	private StandInServer mServer;
	private Process mSecond;
	private Thread mSecondReader;
	/**
	 * A StringBuffer, because the reader thread appends to it while the test thread reads it.
	 */
	private final StringBuffer mSecondOutput = new StringBuffer();
	/**
	 * Filled only by awaitSecondPlayer, from the child's report lines.
	 */
	private final Map<String, String> mReport = new HashMap<>();

	@Before
	public void start() throws Exception {
		mServer = StandInServer.start(AppRun.BALANCER_PORT, 0, false);
		// These properties name the account that this JVM logs in as; the child gets its own
		// values on its command line instead.
		System.setProperty("facebook.user.id", "100001");
		System.setProperty("facebook.user.name", "Dana");
		// A fresh directory on each run, so marker files left by an earlier run cannot end the
		// wait for the other deal early.
		System.setProperty("players.dir", Files.createTempDirectory("players").toString());
	}

	@After
	public void end() throws Exception {
		if (mSecond != null) {
			System.out.print(mSecondOutput);   // the second player's output, in this test's report
			// The child is killed even if it already ended, which also covers a wait that failed
			// and left it running.
			mSecond.destroyForcibly();
		}
		System.clearProperty("facebook.user.id");
		System.clearProperty("facebook.user.name");
		System.clearProperty("players.dir");
		AppRun.end(mServer);
	}

	@Test
	public void twoAppInstancesPlayChatAndTheOneLeftIsPaid() throws Exception {
		HFLobbyActivity lobby = SecondPlayer.facebookInLobby();
		startSecondPlayer();
		final HFPlayer player = HFPlayer.getInstance();
		// The long wait covers the child's cold JVM start and its login; account 100002 must be
		// listed as an online friend before it can be challenged.
		AppRun.idleUntil("the second player online", 150000, () -> {
			for (HFFriendObject friend : player.mUser.mFriends) {
				if (friend.mUID.equals("100002") && friend.mStatus == HFPlayerStatus.HFPlayerStatusOnline) {
					return true;
				}
			}
			return false;
		});

		challenge(lobby, "Eli");
		HFGameActivity game = AppRun.next(HFGameActivity.class);
		HFStatistics stat = player.mStatistics;
		int money = stat.mMoney, wins = stat.mWin;
		// Stake progress 1 in challenge leads to room 1000, the 1K classic game that the child's
		// toast also names.
		assertEquals(1000, player.mRoomID);
		assertEquals("Eli", player.mOpponent.mUser.mName);

		// This side places its cards with drag set to true, while the child passes false.
		SecondPlayer.play(game, true);
		// Captured right after play, when both sides have placed MOVES cards, so it matches what
		// the child records at the same point.
		String hands = SecondPlayer.hands(player.mGameHand) + " / " + SecondPlayer.hands(player.mOpponent.mGameHand);
		SecondPlayer.say(game, "Good luck Eli");
		final View bubble = game.findViewById(R.id.oppo_chat_bubble_text_container);
		AppRun.idleUntil("the second player's message", 60000, () -> bubble.getVisibility() == View.VISIBLE);
		assertEquals("Sorry Dana, I must go", SecondPlayer.text(bubble, R.id.oppo_chat_bubble_text));

		// Eli leaves: Dana is told and paid the stake
		AppRun.idleUntil("the leave told", 60000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Eli has left the game. You won!", shadowOf(told).getMessage().toString());
		// Winning by the other's leave pays the full 1000 stake and counts one win.
		assertEquals(money + 1000, stat.mMoney);
		assertEquals(wins + 1, stat.mWin);

		// The child's report is complete only once it has ended.
		awaitSecondPlayer();
		assertEquals("Dana invites you to a Classic game for 1K chips.", mReport.get("toast"));
		// each side's cards as the other saw them, in the order "own / opponent's"
		String[] mine = hands.split(" / "), theirs = mReport.get("hands").split(" / ");
		// Each side lists its own hands first, so this side's own hands must equal the child's
		// opponent hands, and the reverse.
		assertEquals(mine[0], theirs[1]);
		assertEquals(mine[1], theirs[0]);
		assertEquals("Good luck Eli", mReport.get("heard"));
		String[] before = mReport.get("before").split(" ");
		// The child reports money and losses before leaving and again after, with whether its game
		// is finishing; a report of "5000 2" before must become "4000 3 true" after.
		assertEquals((Integer.parseInt(before[0]) - 1000) + " " + (Integer.parseInt(before[1]) + 1) + " true", mReport.get("after"));
	}

	@Test
	public void aDeclinedChallengeIsToldAndAPlayerWaitingForAnAnswerRefusesOthers() throws Exception {
		HFLobbyActivity lobby = SecondPlayer.facebookInLobby();
		final HFPlayer player = HFPlayer.getInstance();
		// Two raw Clients connect as accounts 100003 and 100004; the wait for two friends shows
		// both are known to this player.
		Client ori = new Client("100003", "Ori");
		Client ada = new Client("100004", "Ada");   // online, and never answers
		AppRun.idleUntil("both friends known", 10000, () -> player.mUser.mFriends.size() == 2);

		challenge(lobby, "Ori");
		// Account 100003 receives the request as PostOpponent with its id, and answering with
		// confirm 0 declines it.
		int rid = ori.await("PostOpponent").getInt("rid");
		ori.send("ConfirmOpponent", new JSONObject().put("uid", "100003").put("ouid", "100001").put("rid", rid).put("confirm", 0));
		AppRun.idleUntil("the refusal", 10000, () -> ShadowToast.showedToast("Your opponent declined the game."));
		assertFalse(HFApplication.getInstance().mSearchOpponentPopup.isShowing());
		// -1 means no request is pending after the decline.
		assertEquals(-1, player.mRequestID);

		// while Dana waits for Ada's answer, Ori's challenge is refused without asking her
		challenge(lobby, "Ada");
		// The request now pending for account 100004 must remain unchanged after the refusal
		// below.
		rid = player.mRequestID;
		// rid 77 is chosen by the client, and the refusal must echo it back with approve 0 and the
		// reject reason.
		ori.send("GetOpponent", new JSONObject().put("rid", 77).put("uid", "100003").put("ouid", "100001").put("room", 100).put("gameMode", 0));
		JSONObject answer = ori.await("PostOpponent");
		assertEquals(77, answer.getInt("rid"));
		assertEquals(0, answer.getInt("approve"));
		assertEquals(HFGameRequestReason.HFGameRequestReasonReject.ordinal(), answer.getInt("reason"));
		// A short idle lets any late handling of the refused request happen before mRequestID and
		// the toasts are checked.
		AppRun.idleFor(300);
		assertEquals(rid, player.mRequestID);
		assertTrue(SecondPlayer.toasts((ViewGroup) lobby.findViewById(R.id.lobby_main_container), "Game Request").isEmpty());
		assertEquals(rid, ada.await("PostOpponent").getInt("rid"));   // Ada was asked; her client stays in use (not collected, so not closed) to here
	}

	/** In the lobby: a classic game for 1K, to the friend of that name in the request popup. */
	private static void challenge(HFLobbyActivity lobby, final String name) throws Exception {
		// The left menu opens the request dialog, where stake bar progress 1 picks the 1K stake.
		lobby.findViewById(R.id.left_menu_item).performClick();
		android.app.Dialog request = ShadowDialog.getLatestDialog();
		((SeekBar) request.findViewById(R.id.seek_bar)).setProgress(1);
		final ListView friends = (ListView) request.findViewById(R.id.friends_filter_listview);
		final View[] row = new View[1];
		// The list fills in asynchronously, so it is scanned again until the name shows up.
		AppRun.runUntil(name + " listed", 5000, () -> {
			// The scan starts at row 1, and if the name appears twice, the last matching row is
			// used.
			for (int i = 1; i < friends.getChildCount(); i++) {
				if (SecondPlayer.text(friends.getChildAt(i), R.id.name_opponent).equals(name)) {
					row[0] = friends.getChildAt(i);
				}
			}
			return row[0] != null;
		});
		row[0].performClick();
		request.findViewById(R.id.invite_button).performClick();
	}

	/** Another player as a bare client of the stand-in's game port, in its framing. */
	private class Client {
		private final BufferedReader mIn;
		private final Writer mOut;

		Client(String uid, String name) throws Exception {
			// Each Client has its own socket and announces itself with GetConnect, so the server
			// counts it as an online player.
			Socket socket = new Socket("127.0.0.1", mServer.gamePort());
			mIn = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			mOut = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			send("GetConnect", new JSONObject().put("uid", uid).put("name", name).put("type", 0));
		}

		void send(String event, JSONObject arg) throws Exception {
			// Each frame is one newline-terminated JSON object {"name": event, "args": [arg]},
			// flushed at once so the server reads it without delay.
			mOut.write(new JSONObject().put("name", event).put("args", new JSONArray().put(arg)) + "\n");
			mOut.flush();
		}

		/** The data of the next event of that name the server sends. */
		JSONObject await(String event) throws Exception {
			while (true) {
				// ready is polled while the looper idles, so this JVM's app keeps running and
				// readLine starts only once data is waiting.
				AppRun.idleUntil(event, 10000, () -> mIn.ready());
				JSONObject frame = new JSONObject(mIn.readLine());
				// Frames of other events are read and dropped, so each call consumes the stream up
				// to its event and never sees it twice.
				if (frame.getString("name").equals(event)) {
					return frame.getJSONArray("args").getJSONObject(0).getJSONObject("data");
				}
			}
		}
	}

	/** Starts SecondPlayer in a JVM of its own, as the Facebook account 100002 "Eli". */
	private void startSecondPlayer() throws Exception {
		// Uses the same java binary and classpath as this JVM, with the account and players.dir
		// passed as properties; JUnitCore exits with 0 only when SecondPlayer passed.
		mSecond = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "-Drobolectric.usePreinstrumentedJars=false",
				"-Dfacebook.user.id=100002", "-Dfacebook.user.name=Eli", "-Dplayers.dir=" + System.getProperty("players.dir"),
				"org.junit.runner.JUnitCore", SecondPlayer.class.getName()).redirectErrorStream(true).start();
		// The reader drains the merged output so the child never blocks on a full pipe; as a
		// daemon it cannot keep this JVM alive.
		mSecondReader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(mSecond.getInputStream(), "UTF-8"))) {
				for (String line; (line = in.readLine()) != null; ) {
					mSecondOutput.append(line).append('\n');
				}
			} catch (Exception e) {
				// the child was ended
			}
		});
		mSecondReader.setDaemon(true);
		mSecondReader.start();
	}

	/** Waits (bounded) for SecondPlayer to end, asserts that it passed and reads its report. */
	private void awaitSecondPlayer() throws Exception {
		// The wait is bounded, so a hung child fails the test after 60 seconds and the last 4000
		// characters of its output are shown.
		boolean ended = mSecond.waitFor(60, TimeUnit.SECONDS);
		// join gives the reader time to take the child's last lines after it exits.
		mSecondReader.join(5000);
		String output = mSecondOutput.toString();
		String tail = output.substring(Math.max(0, output.length() - 4000));
		assertTrue("the second player did not end:\n" + tail, ended);
		assertEquals("the second player failed:\n" + tail, 0, mSecond.exitValue());
		for (String line : output.split("\n")) {
			if (line.startsWith("SECOND ")) {
				// substring(7) drops "SECOND ", and the split limit of 2 keeps spaces inside the
				// value, so "before 5000 2" yields key "before" and value "5000 2".
				String[] kv = line.substring(7).split(" ", 2);
				mReport.put(kv[0], kv[1]);
			}
		}
	}
}
