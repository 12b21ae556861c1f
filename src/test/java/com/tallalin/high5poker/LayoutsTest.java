/*
 * Inflates every layout in R.layout into a FrameLayout on a bare activity, reading the ids by
 * reflection from its static int fields. Facebook SDK layouts (the com_facebook_ prefix) and the
 * names in UNUSED are skipped.
 */
package com.tallalin.high5poker;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.beltarel.high5poker.R;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	// Layouts R.java names but no code inflates, so res/ does not hold them.
	private static final List<String> UNUSED = Arrays.asList("achiv_level_progress", "activity_game",
			"activity_main", "card_view", "level_progress", "profile_popup_old");

	@Test
	public void everyLayoutTheCodeUsesInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (Field layout : R.layout.class.getFields()) {
			if (!layout.getName().startsWith("com_facebook_") && !UNUSED.contains(layout.getName())) {
				// getInt(null) reads the static field; with attachToRoot true inflate returns the
				// parent, so a broken layout fails the test through the exception inflate throws.
				assertNotNull(layout.getName(), LayoutInflater.from(activity).inflate(layout.getInt(null), new FrameLayout(activity), true));
			}
		}
	}
}
