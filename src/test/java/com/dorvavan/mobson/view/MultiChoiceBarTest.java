/*
 * Checks that MultiChoiceBar routes each of its five buttons to the listener set for its index, by
 * clicking them in order and recording the indexes reached.
 */
package com.dorvavan.mobson.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiChoiceBarTest {
	@Test
	public void eachButtonReachesTheListenerOfItsIndex() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MultiChoiceBar bar = new MultiChoiceBar(activity);
		// The bar's view must be in the activity for findViewById to find its buttons.
		activity.setContentView(bar.getView());
		final List<Integer> clicked = new ArrayList<Integer>();
		for (int i = 0; i < 5; i++) {
			final int index = i;
			bar.SetButtonOnClickListener(i, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clicked.add(index);
				}
			});
		}
		// Listed in index order, 0 to 4, which the final assertion relies on.
		int[] ids = { R.id.bottom_bar_button_all, R.id.bottom_bar_button_none, R.id.bottom_bar_button_inverse,
				R.id.bottom_bar_button_delete, R.id.bottom_bar_button_cancel };
		for (int id : ids) {
			activity.findViewById(id).performClick();
		}
		// List equality checks both the order and that each listener ran exactly once.
		assertEquals(Arrays.asList(0, 1, 2, 3, 4), clicked);
	}
}
