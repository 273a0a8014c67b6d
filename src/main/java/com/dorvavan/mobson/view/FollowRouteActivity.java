/*
 * Lists the steps of the current route, taken from the native GetRouteInfo, and returns a result
 * telling the caller whether to follow it. The last step is replaced by a copy named
 * "Destination". When the launching intent has can_nav set to true, a button pinned to the bottom
 * sends back go=true. Back sends go=false. Both paths use RESULT_OK, so the caller must read the
 * "go" extra.
 */
package com.dorvavan.mobson.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class FollowRouteActivity extends Activity {
	private ListView m_listview = null;
	private Button m_go_button = null;
	private boolean m_can_nav = false;
	private RelativeLayout m_relativeLayout = null;
	private ArrayList<RouteStepInfo> m_route_steps = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and setFeatureInt must come
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		m_relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.route_info, null);
		this.setContentView(m_relativeLayout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				 				  R.layout.follow_route_activity_title);
		m_can_nav = getIntent().getBooleanExtra("can_nav", false);
		m_route_steps = GetRouteInfo();
		// Needs at least one step; with an empty list, get(-1) throws. A new RouteStepInfo is
		// built from the last step, and that one is renamed.
		RouteStepInfo last_step_info = new RouteStepInfo(m_route_steps.get(m_route_steps.size() - 1));
		last_step_info.setStreetName("Destination");
		m_route_steps.set(m_route_steps.size() - 1, last_step_info);
		
		m_listview = (ListView) findViewById(R.id.route_info_listview_id);	
		m_listview.setAdapter(new RouteStepAdapter(FollowRouteActivity.this, m_route_steps));
		if (m_can_nav) {
			m_go_button = new Button(this);
			m_go_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FollowRouteActivity.this, Navit.class);
					intent.putExtra("go", true);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			// A resource id doubles as the view id, so the ABOVE rule below can refer to the
			// button.
			m_go_button.setId(R.string.start_trip_button_id);
			m_go_button.setText("Click Here to Follow this Route");
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			m_relativeLayout.addView(m_go_button, param);
			// The list is pinned to the top and placed above the button, so the button does not
			// hide the last rows.
			RelativeLayout.LayoutParams listview_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			listview_param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			listview_param.addRule(RelativeLayout.ABOVE, m_go_button.getId());
			m_listview.setLayoutParams(listview_param);
		}
	}
	
	/**
	 * Implemented in native code.
	 */
	public native ArrayList<RouteStepInfo> GetRouteInfo();

	private class RouteStepAdapter extends BaseAdapter {
		private ArrayList<RouteStepInfo> dataList;
		private LayoutInflater inflater;
		
		public RouteStepAdapter(Context context, ArrayList<RouteStepInfo> data) {
			dataList = data;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list supplies one, and inflates a new row only
			// otherwise.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.route_info_list_item, null);
			}
			TextView guide_info_text_view = (TextView) convertView.findViewById(R.id.guide_info_id);
			guide_info_text_view.setText(dataList.get(position).getGuideInfo());
			return convertView;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acting only on the first press means a held key does not finish the activity repeatedly.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			Intent intent = new Intent(this, Navit.class);
			intent.putExtra("go", false);
			setResult(RESULT_OK,intent);
			finish();
		}		
		// super still runs after finish, so the default Back handling also applies.
		return super.onKeyDown(keyCode, event);	
	}
}
