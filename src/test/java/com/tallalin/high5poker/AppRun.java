package com.tallalin.high5poker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.beltarel.high5poker.R;
import com.nineoldandroids.animation.ValueAnimator;
import com.tallalin.classes.HFApplication;
import com.tallalin.classes.HFPlayer;
import com.tallalin.high5poker.uiHelpers.HFVerticalProgressBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part in the job tests: it idles the main looper while the app waits for its servers,
 * and opens each activity the app starts, as Android would. Each test class runs in its own JVM
 * (pom.xml), so the app's singletons start fresh.
 */
public final class AppRun {

	/** The balancer port that res/values/strings.xml names. */
	public static final int BALANCER_PORT = 8090;

	/** The screens opened here, stopped by end(). */
	private static final List<ActivityController<?>> sScreens = new ArrayList<>();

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
		ActivityController<T> screen = Robolectric.buildActivity(type, started[0]).setup();
		sScreens.add(screen);
		return screen.get();
	}

	/** From the launcher to the lobby, logged in as a guest. */
	public static HFLobbyActivity guestInLobby() throws Exception {
		sScreens.add(Robolectric.buildActivity(HFSplashActivity.class).setup());
		next(HFLobbyActivity.class);
		HFLoginActivity login = next(HFLoginActivity.class);
		login.findViewById(com.beltarel.high5poker.R.id.login_guestloginbtn).performClick();
		return next(HFLobbyActivity.class);
	}

	/**
	 * The stand-in server of each test, on the balancer port; after the test, the screens opened by
	 * next(), the player and the server are closed (end).
	 */
	public static final class Server extends ExternalResource {

		private final boolean mRobots;
		private standin.StandInServer mServer;

		public Server(boolean robots) {
			mRobots = robots;
		}

		public standin.StandInServer get() {
			return mServer;
		}

		@Override
		protected void before() throws Throwable {
			mServer = standin.StandInServer.start(BALANCER_PORT, 0, mRobots);
		}

		@Override
		protected void after() {
			try {
				end(mServer);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Ends a test's run so that the next test in the same class starts clean: the screens opened
	 * here are stopped (so their receivers hear no later test), the player is disconnected, the
	 * server stopped, and what that sends is delivered while there is no player. Last, the
	 * started-screens count (which a test may have set for a background cycle) is reset and the
	 * animations still running are dropped, as a new process would start without them: Robolectric
	 * empties the main looper between tests, and nineoldandroids, still counting on its frame
	 * message, would then never run the next test's animations (the deal would stall).
	 */
	public static void end(standin.StandInServer server) throws Exception {
		for (int i = sScreens.size() - 1; i >= 0; i--) {
			sScreens.remove(i).pause().stop().destroy();
		}
		if (HFPlayer.getInstance() != null) {
			HFPlayer.getInstance().clear(true);
		}
		server.stop();
		idleFor(300);
		ValueAnimator.clearAllAnimations();
		HFActivity.sStartedActivities = 0;
		HFActivity.sInBackground = false;
	}

	/**
	 * Like idleUntil, but the main looper's clock runs too, 50 ms a step, about five times faster
	 * than real time, so the app's animations and timers go on. Robolectric's frames also move
	 * the clock (15 ms each): view animations end almost at once, and a 50 ms tick of the game's
	 * clock bar comes about every 62 ms.
	 */
	public static void runUntil(String what, long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/**
	 * In the lobby: taps a game mode (R.id.left/middle/right_menu_item), moves the bet bar of the
	 * request popup to step 0..6 and taps invite.
	 */
	public static void invite(HFLobbyActivity lobby, int modeButton, int betStep) {
		lobby.findViewById(modeButton).performClick();
		Dialog request = ShadowDialog.getLatestDialog();
		((SeekBar) request.findViewById(R.id.seek_bar)).setProgress(betStep);
		request.findViewById(R.id.invite_button).performClick();
	}

	/**
	 * Waits for the player's turn: the next card shown on the board, which it returns; null once
	 * the game is over.
	 */
	public static View awaitTurn(final HFGameActivity game) throws Exception {
		final View[] card = new View[1];
		runUntil("the player's turn", 60000, () -> {
			card[0] = nextCard(game);
			HFPlayer player = HFPlayer.getInstance();
			return card[0] != null || player.mBoard != null && player.mBoard.mResults != null;
		});
		return card[0];
	}

	/** The player's next card: the one card on the board itself, not in a hand or in flight. */
	static View nextCard(HFGameActivity game) {
		ViewGroup board = (ViewGroup) game.findViewById(R.id.game_board);
		for (int i = 0; i < board.getChildCount(); i++) {
			View child = board.getChildAt(i);
			if (child instanceof HFCard_HD && child.getId() == View.NO_ID) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Places the next card (from awaitTurn) into the first hand the line rule allows, by a drag
	 * or by a tap (see drop), and waits until it is in.
	 */
	public static void place(HFGameActivity game, final View card, boolean drag) throws Exception {
		int hand = 1;
		while (!HFPlayer.getInstance().mGameHand.checkForLineAvailable(hand)) {
			hand++;
		}
		drop(game, card, hand, drag);
		runUntil("the card placed", 5000, () -> card.getParent() == null);
	}

	/**
	 * Drags the next card over the holder of hand 1..5 (MotionEvents from the card to the holder,
	 * the card's top-left corner ending just inside it) or taps the holder. Touches on the card
	 * first take the player through the tutorial if it is not done yet.
	 */
	public static void drop(HFGameActivity game, View card, int hand, boolean drag) throws Exception {
		for (int i = 0; i < 5 && !HFApplication.getInstance().mPrefs.getBoolean("isTutorialCompleted", false); i++) {
			touch(game, card, MotionEvent.ACTION_DOWN, 0, 0);
			touch(game, card, MotionEvent.ACTION_CANCEL, 0, 0);
		}
		View holder = game.findViewById(game.getResources().getIdentifier("player_cards_holder_1" + hand, "id", game.getPackageName()));
		if (drag) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			touch(game, card, MotionEvent.ACTION_DOWN, 0, 0);
			touch(game, holder, MotionEvent.ACTION_MOVE, card.getWidth() / 2 + 1, card.getHeight() / 2 + 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			touch(game, holder, MotionEvent.ACTION_UP, card.getWidth() / 2 + 1, card.getHeight() / 2 + 1);
		} else {
			holder.performClick();
		}
	}

	/** The hand strength bars on the game board. */
	public static int barometers(HFGameActivity game) {
		int barometers = 0;
		ViewGroup board = (ViewGroup) game.findViewById(R.id.game_board);
		for (int i = 0; i < board.getChildCount(); i++) {
			barometers += board.getChildAt(i) instanceof HFVerticalProgressBar ? 1 : 0;
		}
		return barometers;
	}

	/** The opponent's cards in hand 1..5, top down: F face up, B covered. */
	public static String faces(HFGameActivity game, int hand) {
		ViewGroup holder = (ViewGroup) game.findViewById(game.getResources().getIdentifier("opponent_cards_holder_2" + hand, "id", game.getPackageName()));
		String faces = "";
		for (int i = 0; i < holder.getChildCount(); i++) {
			faces += ((HFCard_HD) holder.getChildAt(i)).mCardFace.getVisibility() == View.VISIBLE ? "F" : "B";
		}
		return faces;
	}

	/** One touch event at (dx, dy) from the view's top-left (or its centre when both are 0). */
	static void touch(HFGameActivity game, View view, int action, float dx, float dy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		if (dx == 0 && dy == 0) {
			dx = view.getWidth() / 2f;
			dy = view.getHeight() / 2f;
		}
		long now = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + dx, at[1] + dy, 0));
	}
}
