/*
 * Shows a list of strings, each rendered from HTML markup into the first text line of a list-item
 * layout with the second line hidden. updateAdapter replaces the contents in place and refreshes
 * the list.
 */
package com.dalmefen.saolauncher;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.List;

public class DirectionsAdapter extends ArrayAdapter<String> implements Filterable {
	
			protected static final int textViewResourceId = (R.layout.view_list_item_places);

	private List<String> mResultList;

	public DirectionsAdapter(Context context, List<String> resultList) {
		//Use this layout and the TextView within
		super(context, textViewResourceId, resultList);
		mResultList = resultList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(getContext(), textViewResourceId, null);
		TextView textview1 = (TextView) view.findViewById(R.id.text1);
		TextView textview2 = (TextView) view.findViewById(R.id.text2);
		String instructions = mResultList.get(position);
		// Each entry is parsed as HTML, so any tags in it show as styled text rather than
		// literally.
		textview1.setText(Html.fromHtml(instructions));
		// The second text line is hidden so it takes no space in the row.
		textview2.setVisibility(View.GONE);
		return view;
	}


	/**
	 * A null argument changes nothing; otherwise the held list, which the superclass also holds,
	 * is emptied and refilled in place before the views refresh.
	 */
	public void updateAdapter(List<String> newResults) {
		if (newResults != null) {
			List<String> resultList = mResultList;
			resultList.clear();
			for (String newResult : newResults) {
				resultList.add(newResult);
			}
			notifyDataSetChanged();
		}
	}
}
