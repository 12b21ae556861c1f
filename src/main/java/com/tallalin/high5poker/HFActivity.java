package com.tallalin.high5poker;

import android.app.Activity;
import android.view.View;

import com.tallalin.classes.HFApplication;
import com.tallalin.classes.HFPlayer;

/**
 * Base of every screen. It tells HFApplication which screen is active, and counts the started
 * screens to see the whole app leave and return to the foreground: moving between its own screens
 * starts the next one before the last one stops, so the count only drops to 0 in the background.
 */
public class HFActivity extends Activity {

	// package-private so a test can start from no started screen
	static int sStartedActivities = 0;
	static boolean sInBackground = false;

	@Override
	protected void onStart() {
		super.onStart();
		if (sStartedActivities++ == 0 && sInBackground) {
			sInBackground = false;
			if (HFPlayer.getInstance() != null) {
				HFPlayer.getInstance().playerDidEnterForeground();
			}
			HFApplication.getInstance().resumePlayingSound();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		HFApplication.getInstance().setActiveActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (--sStartedActivities == 0) {
			sInBackground = true;
			if (HFPlayer.getInstance() != null) {
				HFPlayer.getInstance().playerDidEnterBackground();
			}
			HFApplication.getInstance().pausePlayingMusic();
		}
	}

	/**
	 * An in-app item was tapped; the screens that sell (the lobby) buy it.
	 */
	public void onBuyButtonClicked(View v) {
	}
}
