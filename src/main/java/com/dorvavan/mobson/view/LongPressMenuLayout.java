/*
 * Menu shown for a long-pressed map point. It offers set as start, set as end and add to
 * favorites. init must be called after the layout is inflated, since it finds the buttons by id.
 * init also stores the activity, the layout to restore, the NavitGraphics and the address. Each
 * button and Back put last_layout back with setContentView.
 */
package com.dorvavan.mobson.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class LongPressMenuLayout extends RelativeLayout {
	private Activity activity;
	private RelativeLayout last_layout;
	private NavitGraphics navit_graphics;
	String address;
	
	private Button m_set_as_start_point;
	private Button m_set_as_end_point;
	private Button m_add_to_favorite;
	
	public LongPressMenuLayout(Context context) {
		super(context);
	}
	public LongPressMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public LongPressMenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Calling it twice replaces the stored references and listeners.
	 */
	public void init(Activity activity, RelativeLayout last_layout, NavitGraphics navit_graphics, String address){
		this.address = address;
		this.activity = activity;
		this.last_layout = last_layout;
		this.navit_graphics = navit_graphics;
		m_set_as_start_point = (Button)findViewById(R.id.set_as_start_point);
		m_set_as_start_point.setOnClickListener(new OnSetAsStart());
		m_set_as_end_point = (Button)findViewById(R.id.set_as_end_point);
		m_set_as_end_point.setOnClickListener(new OnSetAsEnd());
		m_add_to_favorite = (Button)findViewById(R.id.add_to_favorite);
		m_add_to_favorite.setOnClickListener(new OnAddToFavorite());
	}
	
	class OnAddToFavorite implements OnClickListener {
		@Override
		public void onClick(View v) {
			ContentValues values = new ContentValues();
			values.put("address", address);
			// Both coordinates are read from the long-pressed point and stored as strings, with
			// the address, in the "favorite" table.
			values.put("lng", String.valueOf(navit_graphics.getLongPressGeo().lng));
			values.put("lat", String.valueOf(navit_graphics.getLongPressGeo().lat));
			NavitDatabase.GetDB(activity, "Navit").insert("favorite", null, values);
			activity.setContentView(last_layout);
		}
	
	}
	
	class OnSetAsStart implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The earlier layout is restored before the start point is set.
			activity.setContentView(last_layout);
			navit_graphics.SetLongPressToStart();
		}
	}
	
	class OnSetAsEnd implements OnClickListener {
		@Override
		public void onClick(View v) {
			activity.setContentView(last_layout);
			// Setting the end calls SettingChanged first; setting the start does not.
			navit_graphics.SettingChanged();
			navit_graphics.SetLongPressToEnd();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is consumed with true, so it is not passed on. Other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK){			
			activity.setContentView(last_layout);
			flag = true;
		}
		else
			flag = super.onKeyDown(keyCode, event);
		return flag;		
	}
}
