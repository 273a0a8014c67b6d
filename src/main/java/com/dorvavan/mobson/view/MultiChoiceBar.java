package com.dorvavan.mobson.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

/**
 * Inflates a five-button bar: 0 all, 1 none, 2 inverse, 3 delete, 4 cancel. Callers set listeners
 * by index and place getView() in their own layout.
 */
public class MultiChoiceBar {
	private View view = null;
	private Button[] buttons = new Button[5];
	
	public MultiChoiceBar(Activity activity){
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The root is null, so the bar is not attached anywhere until a caller adds it.
		view = inflater.inflate(R.layout.multi_choice_bar, null, true);
		buttons[0] = (Button)view.findViewById(R.id.bottom_bar_button_all);
		buttons[1] = (Button)view.findViewById(R.id.bottom_bar_button_none);
		buttons[2] = (Button)view.findViewById(R.id.bottom_bar_button_inverse);
		buttons[3] = (Button)view.findViewById(R.id.bottom_bar_button_delete);
		buttons[4] = (Button)view.findViewById(R.id.bottom_bar_button_cancel);
	}
	
	public View getView(){
		return view;
	}
		
	/**
	 * button_idx must be between 0 and 4, or the array access throws.
	 */
	public void SetButtonOnClickListener(int button_idx, View.OnClickListener onClickListener)
	{
		buttons[button_idx].setOnClickListener(onClickListener);
	}
	
}
