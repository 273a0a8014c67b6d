/*
 * Builds the map screen in code and wires two of its bottom-bar buttons to the position read
 * through GetCurrentPos. The screen is a RelativeLayout holding the full-size map view, the
 * compass pinned top right and the bottom bar along the bottom. "Me" moves the map to a known
 * position. The navigation button opens FollowRouteActivity for a result and passes along whether
 * a position is known. A result carrying "go" makes the map follow the route.
 */
package com.dorvavan.mobson.view;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The launcher activity: the map, the compass at the top right and the bottom bar below.
 */
public class Navit extends GetCurrentPosActivity {
	static {
		// Runs once, when the class is first initialised, so the library is loaded before onCreate
		// builds the map view whose native methods depend on it.
		System.loadLibrary("navit");
	}

	private RelativeLayout m_layout = null;
	private NavitGraphics m_navit_graphics = null;
	private Compass m_compass = null;
	private MapBottomBar m_bottom_bar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_layout = new RelativeLayout(this);
		// The map view is given the layout as well as the activity, so the long-press menu it
		// opens later can put this layout back.
		m_navit_graphics = new NavitGraphics(this, m_layout);
		// Added first, so the compass and the bottom bar added after it draw on top of the map.
		m_layout.addView(m_navit_graphics, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		m_compass = new Compass(this, BitmapFactory.decodeResource(getResources(), R.drawable.compass));
		RelativeLayout.LayoutParams compass_param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		compass_param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		compass_param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		m_layout.addView(m_compass, compass_param);

		m_bottom_bar = new MapBottomBar(this);
		RelativeLayout.LayoutParams bar_param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bar_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The bar is not a View itself; only the view it wraps goes into the layout.
		m_layout.addView(m_bottom_bar.getView(), bar_param);
		// "me": the map centres on the current position, which becomes the route's start.
		m_bottom_bar.SetButtonOnClickListener(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GeoCoord position = GetCurrentPos();
				// An unknown position leaves the map alone: neither the centre nor the route's
				// start point changes.
				if (IsPositionKnown(position)) {
					m_navit_graphics.SetPosition(position);
				}
			}
		});
		// "navigation": the route list; a route can be followed only from a known position.
		m_bottom_bar.SetButtonOnClickListener(2, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Navit.this, FollowRouteActivity.class);
				// The flag reflects the position at the moment of the click, not a live value.
				intent.putExtra("can_nav", IsPositionKnown(GetCurrentPos()));
				// Request code 0; onActivityResult does not check the code, so any returning
				// activity with "go" set starts following.
				startActivityForResult(intent, 0);
			}
		});
		setContentView(m_layout);
	}

	/**
	 * A position counts as known only when neither coordinate equals its sentinel; one sentinel
	 * alone is enough to make it unknown.
	 */
	private static boolean IsPositionKnown(GeoCoord position) {
		return position.lng != LON_UNAVAILABLE && position.lat != LAT_UNAVAILABLE;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent or a missing "go" extra means no following; FollowRouteActivity sends "go"
		// false when left with back.
		if (data != null && data.getBooleanExtra("go", false)) {
			m_navit_graphics.FollowRoute();
		}
	}
}
