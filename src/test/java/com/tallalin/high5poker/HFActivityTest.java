/*
 * Checks the app-wide music pause in HFActivity with two started screens. Stopping the first
 * leaves the music on, stopping the last pauses it, and bringing that one back resumes it and
 * makes it the current activity. The @Before method resets the static started-screen count and
 * background flag, which are shared by every test in the JVM, and marks sound as playing.
 */
package com.tallalin.high5poker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.tallalin.classes.HFApplication;

@RunWith(RobolectricTestRunner.class)
public class HFActivityTest {

	private HFApplication mApp;

	@Before
	public void musicPlayingAndNoScreenStarted() {
		// screens other tests left started in this JVM are not this app run's
		HFActivity.sStartedActivities = 0;
		HFActivity.sInBackground = false;
		mApp = HFApplication.getInstance();
		mApp.isSoundPlaying = true;
	}

	@Test
	public void onlyLeavingTheWholeAppPausesTheMusicAndReturningResumesIt() {
		ActivityController<HFActivity> first = Robolectric.buildActivity(HFActivity.class).setup();
		ActivityController<HFActivity> second = Robolectric.buildActivity(HFActivity.class).setup();
		// One screen is still started after this, so the app has not left the foreground.
		first.pause().stop();
		assertFalse(mApp.isSoundPaused);

		second.pause().stop();
		assertTrue(mApp.isSoundPaused);

		second.restart().start().resume();
		assertFalse(mApp.isSoundPaused);
		assertSame(second.get(), mApp.mCurrentApplicationActivity);
	}
}
