/*
 * Holds the shared helpers the other view tests import, and tests Navit itself. The helpers start
 * the activity, find what it shows, find a child of the map screen, fake a long press and set a
 * location provider's state. The first test checks the map screen's parts, that "me" centres the
 * map on the GPS fix and that the navigation button passes "can_nav". The second traces how
 * GetCurrentPos picks between GPS, network and the sentinels.
 */
package com.dorvavan.mobson.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class NavitTest {
	static Navit StartNavit() {
		return Robolectric.buildActivity(Navit.class).setup().get();
	}

	// What the activity shows: the map's layout or the long-press menu.
	static View Content(Activity activity) {
		// The first child of the content frame is whatever setContentView last set.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	// The map screen's child of the given class: the map or the compass.
	static <T extends View> T MapChild(Activity activity, Class<T> type) {
		// Returns the first child of the given class, or null when none matches.
		ViewGroup layout = (ViewGroup) Content(activity);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (type.isInstance(layout.getChildAt(i))) {
				return type.cast(layout.getChildAt(i));
			}
		}
		return null;
	}

	static void LongPress(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent; with no ACTION_UP the press is still held.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advances the main looper past the long-press timeout, with 100 ms to spare, so the
		// detector's callback runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
	}

	static void SetProvider(Activity activity, String provider, boolean enabled, Location last_location) {
		ShadowLocationManager location_manager = shadowOf(
				(LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		location_manager.setProviderEnabled(provider, enabled);
		// A null location leaves the provider enabled but without a fix.
		location_manager.setLastKnownLocation(provider, last_location);
	}

	/**
	 * Latitude comes first here, the reverse of GeoCoord's lng, lat order in NavitGraphics.
	 */
	static Location At(double lat, double lng) {
		Location location = new Location("test");
		location.setLatitude(lat);
		location.setLongitude(lng);
		return location;
	}

	@Test
	public void startShowsTheMapAndMeCentresItOnTheGpsPosition() {
		Navit navit = StartNavit();
		NavitGraphics map = MapChild(navit, NavitGraphics.class);
		assertNotNull(map);
		assertNotNull(MapChild(navit, Compass.class));
		assertNotNull(navit.findViewById(R.id.bottom_bar_button_me));

		SetProvider(navit, LocationManager.GPS_PROVIDER, true, At(48.1, 11.5));
		// Centres the map on 48.1, 11.5 and makes it the start point.
		navit.findViewById(R.id.bottom_bar_button_me).performClick();
		navit.findViewById(R.id.bottom_bar_button_navigation).performClick();
		Intent intent = shadowOf(navit).getNextStartedActivityForResult().intent;
		assertEquals(FollowRouteActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("can_nav", false));

		// At the middle the offset is zero, so the pressed point is exactly the new centre.
		LongPress(map, map.getWidth() / 2f, map.getHeight() / 2f);
		assertEquals(11.5, map.getLongPressGeo().lng, 1e-9);
		assertEquals(48.1, map.getLongPressGeo().lat, 1e-9);
	}

	@Test
	public void getCurrentPosPrefersGpsThenNetworkElseTheSentinels() {
		Navit navit = StartNavit();
		// With both providers enabled, GPS wins.
		SetProvider(navit, LocationManager.GPS_PROVIDER, true, At(4.0, 5.0));
		SetProvider(navit, LocationManager.NETWORK_PROVIDER, true, At(2.0, 3.0));
		assertEquals(4.0, navit.GetCurrentPos().lat, 0);
		assertEquals(5.0, navit.GetCurrentPos().lng, 0);

		// Disabling GPS falls back to the network fix.
		SetProvider(navit, LocationManager.GPS_PROVIDER, false, At(4.0, 5.0));
		assertEquals(2.0, navit.GetCurrentPos().lat, 0);
		assertEquals(3.0, navit.GetCurrentPos().lng, 0);

		// GPS enabled without a fix gives the sentinels even though the network still has one.
		SetProvider(navit, LocationManager.GPS_PROVIDER, true, null);
		assertEquals(GetCurrentPosActivity.LAT_UNAVAILABLE, navit.GetCurrentPos().lat, 0);
		assertEquals(GetCurrentPosActivity.LON_UNAVAILABLE, navit.GetCurrentPos().lng, 0);

		// Both providers disabled gives the sentinels, whatever fixes they hold.
		SetProvider(navit, LocationManager.GPS_PROVIDER, false, At(4.0, 5.0));
		SetProvider(navit, LocationManager.NETWORK_PROVIDER, false, At(2.0, 3.0));
		assertEquals(GetCurrentPosActivity.LAT_UNAVAILABLE, navit.GetCurrentPos().lat, 0);
		assertEquals(GetCurrentPosActivity.LON_UNAVAILABLE, navit.GetCurrentPos().lng, 0);
	}
}
