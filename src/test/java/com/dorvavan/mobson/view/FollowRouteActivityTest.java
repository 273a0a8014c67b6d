/*
 * Drives FollowRouteActivity through Navit: long presses pick the start and end on the map, the
 * navigation button starts the activity, and it is built from the intent Navit started. One test
 * checks the listed steps and that the start button finishes with "go" true when the position is
 * known. The other checks that without a position there is no start button and back returns "go"
 * false.
 */
package com.dorvavan.mobson.view;

import static com.dorvavan.mobson.view.NavitTest.At;
import static com.dorvavan.mobson.view.NavitTest.LongPress;
import static com.dorvavan.mobson.view.NavitTest.MapChild;
import static com.dorvavan.mobson.view.NavitTest.SetProvider;
import static com.dorvavan.mobson.view.NavitTest.StartNavit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FollowRouteActivityTest {
	/**
	 * Built from the very intent Navit started, so "can_nav" is passed through.
	 */
	private static FollowRouteActivity OpenRoute(Navit navit) {
		navit.findViewById(R.id.bottom_bar_button_navigation).performClick();
		Intent intent = shadowOf(navit).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(FollowRouteActivity.class, intent).setup().get();
	}

	@Test
	public void listsTheStepsBetweenThePointsAndFollowsFromAKnownPosition() {
		Navit navit = StartNavit();
		NavitGraphics map = MapChild(navit, NavitGraphics.class);
		// The middle of the map at the starting centre is 0, 0, which becomes the start point.
		LongPress(map, map.getWidth() / 2f, map.getHeight() / 2f);
		navit.findViewById(R.id.set_as_start_point).performClick();
		// 100 px up is 0.01 degree north: 6371 km * 0.01 * pi / 180 = 1111.95 m.
		LongPress(map, map.getWidth() / 2f, map.getHeight() / 2f - 100);
		navit.findViewById(R.id.set_as_end_point).performClick();
		// A GPS fix makes "can_nav" true; it does not move the map, so the points chosen above
		// stay.
		SetProvider(navit, LocationManager.GPS_PROVIDER, true, At(1.0, 1.0));

		FollowRouteActivity route = OpenRoute(navit);
		ListAdapter steps = ((ListView) route.findViewById(R.id.route_info_listview_id)).getAdapter();
		// One step for the start and one for the destination.
		assertEquals(2, steps.getCount());
		// The start step is named by its address text, with a leg of 0 m.
		assertEquals("0.00000, 0.00000, 0 m", ((RouteStepInfo) steps.getItem(0)).getGuideInfo());
		assertEquals("Destination, 1112 m", ((RouteStepInfo) steps.getItem(1)).getGuideInfo());

		route.findViewById(R.string.start_trip_button_id).performClick();
		ShadowActivity result = shadowOf(route);
		assertTrue(route.isFinishing());
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		// Navit reads this "go" in onActivityResult and then follows the route.
		assertTrue(result.getResultIntent().getBooleanExtra("go", false));
	}

	@Test
	public void withoutAPositionThereIsNoButtonAndBackSaysNoGo() {
		// No provider is set, so the position is unknown and "can_nav" is false.
		FollowRouteActivity route = OpenRoute(StartNavit());
		assertNull(route.findViewById(R.string.start_trip_button_id));
		route.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(route.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(route).getResultCode());
		// The default is true, so the assertion fails if the extra is missing as well as if it is
		// true.
		assertFalse(shadowOf(route).getResultIntent().getBooleanExtra("go", true));
	}
}
