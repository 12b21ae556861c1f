/*
 * Builds a bare activity with a RelativeLayout and shows two toasts in one popup, to check that
 * the second replaces the first and keeps its own hide delay. Time is moved forward in two ways
 * here. First real time passes along with a short run of the main looper's clock. Then runUntil
 * moves that clock 50 ms per step. Last, show() must make the hidden toast visible again.
 */
package com.tallalin.classes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltarel.high5poker.R;
import com.tallalin.high5poker.AppRun;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The lobby's toasts: one toast a popup, hidden after its own delay, shown again by show(). */
@RunWith(RobolectricTestRunner.class)
public class HFToastPopupTest {

	@Test
	public void aSecondToastReplacesTheFirstHidesAfterItsOwnDelayAndShowsAgain() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout container = new RelativeLayout(activity);
		activity.setContentView(container);
		HFToastPopup popup = new HFToastPopup(activity, container);
		popup.makeToast("first", 1, "One", null, null, null, "OK", null, HFEnumTypes.HFToastType.HFLoginToFacebook);
		// The second call replaces the first toast, so the popup keeps a single child with the
		// second message.
		popup.makeToast("second", 5, "Two", null, null, null, "OK", null, HFEnumTypes.HFToastType.HFLoginToFacebook);
		assertEquals(1, popup.getChildCount());
		assertEquals("second", ((TextView) popup.findViewById(R.id.toast_message)).getText().toString());

		// the first toast's second has passed; the second stays up for its five
		final View toast = popup.findViewById(R.id.toast);
		// Real time and then a second of the looper's clock pass the first toast's one-second
		// delay; the toast must still be visible.
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, toast.getVisibility());
		// runUntil moves the looper's clock about five times faster than real time, so the
		// five-second delay ends well within 8000 ms.
		AppRun.runUntil("the toast hidden", 8000, () -> toast.getVisibility() == View.GONE);

		popup.show();
		assertEquals(View.VISIBLE, toast.getVisibility());
	}
}
