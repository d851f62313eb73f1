/*
 * Runs without InTrial, so the clock is not moved into the trial window; the main screen then
 * holds just one TextView with the expired text, and the normal layout, such as linear_control, is
 * not inflated.
 */
package com.music.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void afterTheTrialOnlyTheExpiryTextShows() {
		Controller controller = Robolectric.buildActivity(Controller.class).setup().get();

		ViewGroup content = controller.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		assertEquals(controller.getString(R.string.exprired),
				((TextView) content.getChildAt(0)).getText().toString());
		assertNull(controller.findViewById(R.id.linear_control));
	}
}
