/*
 * Starts the StandInServer on the balancer port, then launches the splash activity and follows the
 * chain of activities the app starts by itself. Each activity is built from the intent it was
 * started with. For every screen it prints the visible texts and writes a PNG rendered from the
 * decor view, numbered in the order the screens were reached. The chain ends when no new activity
 * is started within ten seconds of the previous one.
 */
package com.tallalin.high5poker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The start (README): the stand-in server, then the app in its host from the launcher activity.
 * Each activity the app opens by itself is followed; each screen is printed and saved as a PNG
 * under the build directory's screens/ (target/screens, or ${build.dir}/screens when given).
 * Not a test of surefire's patterns: run it by name, as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start(AppRun.BALANCER_PORT, 0, true);
		File dir = new File(System.getProperty("build.dir", "target"), "screens");
		dir.mkdirs();
		Activity activity = Robolectric.buildActivity(HFSplashActivity.class).setup().get();
		// n numbers the files in visiting order, e.g. 1-HFSplashActivity.png first; the loop stops
		// once waitForNextActivity returns null.
		for (int n = 1; activity != null; n++) {
			// The wait idles the looper before the screen is drawn, so the activity has run its
			// posted start-up work (and may have finished) by the time it is shown.
			Intent next = waitForNextActivity(10000);
			show(activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
			activity = next == null ? null : Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		server.stop();
	}

	private static Intent waitForNextActivity(long millis) throws InterruptedException {
		// The deadline is wall-clock time, not Robolectric's clock; real sleeps between idles give
		// work outside the main looper time to post back.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	private static void show(Activity activity, File png) throws Exception {
		// An activity that finished during its own setup has nothing to draw, but it is still
		// reported by name.
		if (activity.isFinishing()) {
			System.out.println("Screen: " + activity.getClass().getSimpleName() + " (finished at once, nothing shown)");
			return;
		}
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("Screen: " + activity.getClass().getSimpleName() + texts + "\n  screenshot: " + png);
		// The bitmap takes the decor view's laid-out size; native graphics mode is what lets
		// root.draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// A hidden view's whole subtree is skipped, so text under an invisible parent is never
		// listed; empty TextViews add nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  text: ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
