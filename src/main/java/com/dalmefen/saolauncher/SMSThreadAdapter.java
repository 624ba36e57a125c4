/*
 * Shows each SMSThread as a themed menu row labelled with its display name. The text is aligned to
 * the adapter's side. When an item is selected, that row is highlighted and every other row is
 * faded.
 */
package com.dalmefen.saolauncher;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmefen.engine.theme.Theme;
import com.dalmefen.engine.theme.ThemedLinearLayout;
import com.dalmefen.engine.theme.ThemedTextView;

import java.util.ArrayList;
import java.util.List;

public class SMSThreadAdapter extends SAOAdapter<SMSThread> {

	public SMSThreadAdapter(Context context) {
		// Builds an adapter with no list view and an empty list, on the left side.
		super(context, null, new ArrayList<SMSThread>(), MainActivity.Side.Left);
	}
	
	public SMSThreadAdapter(Context context, ListView listView,
			List<SMSThread> objects, MainActivity.Side side) {
		super(context, listView, objects, side);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so the default styling below is always the starting
		// point.
		ThemedLinearLayout row = (ThemedLinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_list_item_menu, null);
		TextView text = (TextView) row.findViewById(R.id.text1);
		text.setGravity(Gravity.CENTER_VERTICAL | (side.equals(MainActivity.Side.Right) ? Gravity.RIGHT : Gravity.LEFT));
		
		row.setBackground(Theme.get(R.drawable.menu_item_background));
		((ThemedTextView) text).setTextColor(Theme.get(R.color.item_title));
		text.setShadowLayer(0, 0, 0, Color.BLACK);
		
    	// A selectedItem of -1 means nothing is selected, so all rows keep the plain background.
    	if(selectedItem != -1) {
    		if(selectedItem == position) {
    			row.setBackground(Theme.get(R.drawable.rectangles_on));
    			((ThemedTextView) text).setTextColor(Theme.get(R.color.item_title_selected));
    			text.setShadowLayer(1, -1, -1, Color.argb(96, 0, 0, 0));
    		} else {
    			row.setBackground(Theme.get(R.drawable.menu_item_background_faded));
    		}
    	}
        
        SMSThread thread = getItem(position);
		
		// A null item leaves the label as it was inflated.
		if(thread != null) {
			text.setText(thread.getDisplayName());
		}

        return row;
    }

}
