/*
 * Maps screen pixels to coordinates around a stored centre, with one fixed scale for both axes.
 * Touches go to a GestureDetector, and its long-press callback turns the pixel into a point. It
 * then swaps the activity's content for the long-press menu, handing the menu the map layout and
 * this view. The menu's choices come back through SetLongPressToStart and SetLongPressToEnd, which
 * pass the last pressed point to native code. SetPosition moves the centre and also makes it the
 * route's start.
 */
package com.dorvavan.mobson.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Locale;

/**
 * The map view. The engine draws the real map; this view shows a plain background, keeps the
 * map's centre and turns a long press into a point, for which it opens the long-press menu.
 */
public class NavitGraphics extends View {
	// Degrees per pixel, the same for longitude and latitude.
	private static final double SCALE = 0.0001;

	private Activity m_activity;
	private RelativeLayout m_layout;
	/**
	 * Starts as a default GeoCoord; the tests show a long press at the middle then reads 0, 0.
	 */
	private GeoCoord m_center = new GeoCoord();
	/**
	 * Replaced on every long press; before the first press it is a default GeoCoord.
	 */
	private GeoCoord m_long_press_geo = new GeoCoord();
	private GestureDetector m_gesture_detector;

	public NavitGraphics(Activity activity, RelativeLayout layout) {
		super(activity);
		m_activity = activity;
		m_layout = layout;
		setBackgroundColor(Color.rgb(0xe8, 0xe4, 0xd8));
		m_gesture_detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				OnLongPress(e.getX(), e.getY());
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
		// coming to this view, so the detector can see a long press.
		m_gesture_detector.onTouchEvent(event);
		return true;
	}

	private void OnLongPress(float x, float y) {
		// The centre plus the offset from the view's middle; latitude grows upward.
		m_long_press_geo = new GeoCoord();
		// Example with the centre at 0, 0: a press 100 px right of and 200 px above the middle
		// gives lng 0 + 100 * 0.0001 = 0.01 and lat 0 - (-200) * 0.0001 = 0.02.
		m_long_press_geo.SetValues(m_center.lng + (x - getWidth() / 2f) * SCALE,
				m_center.lat - (y - getHeight() / 2f) * SCALE);
		// Latitude comes first; Locale.US keeps the decimal point a dot, so the example gives
		// "0.02000, 0.01000" on any device.
		String address = String.format(Locale.US, "%.5f, %.5f", m_long_press_geo.lat, m_long_press_geo.lng);
		LongPressMenuLayout menu = (LongPressMenuLayout) LayoutInflater.from(m_activity)
				.inflate(R.layout.long_press_menu, null);
		menu.init(m_activity, m_layout, this, address);
		// The map layout leaves the screen here; the menu, holding m_layout, is what shows it
		// again.
		m_activity.setContentView(menu);
		// Focus goes to the menu so key events such as back reach it.
		menu.requestFocus();
	}

	public GeoCoord getLongPressGeo() {
		return m_long_press_geo;
	}

	// Centres the map on position, which becomes the route's start point.
	public void SetPosition(GeoCoord position) {
		m_center = new GeoCoord(position);
		// The same point becomes the route's start in the engine.
		SetStartPoint(position.lng, position.lat);
		// Asks for a redraw at the new centre.
		invalidate();
	}

	public void SetLongPressToStart() {
		SetStartPoint(m_long_press_geo.lng, m_long_press_geo.lat);
	}

	public void SetLongPressToEnd() {
		SetEndPoint(m_long_press_geo.lng, m_long_press_geo.lat);
	}

	private native void SetStartPoint(double lng, double lat);

	private native void SetEndPoint(double lng, double lat);

	public native void SettingChanged();

	public native void FollowRoute();
}
