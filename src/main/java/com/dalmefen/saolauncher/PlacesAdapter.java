/*
 * Shows place strings on two lines: the text before the first comma is the title and the rest is
 * the description. The list is shared with ArrayAdapter, so updateAdapter can replace the contents
 * in place.
 */
package com.dalmefen.saolauncher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.List;

public class PlacesAdapter extends ArrayAdapter<String> implements Filterable {

    protected static final int textViewResourceId = R.layout.view_list_item_places;
    private List<String> mResultList;

    public PlacesAdapter(Context context, List<String> items) {
        super(context, R.layout.view_list_item_places, items);
        mResultList = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View root = View.inflate(getContext(), R.layout.view_list_item_places, null);

        // Find the views
        TextView title = (TextView) root.findViewById(R.id.text1);
        TextView description = (TextView) root.findViewById(R.id.text2);

        // "Main St, Springfield, IL" gives title "Main St" and description "Springfield, IL".
        // "Paris," splits into one part because trailing empty strings are dropped, so the
        // description is hidden.
        String[] directions = mResultList.get(position).split(",");
        title.setText(directions[0]);
        if (directions.length == 1) {
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
            String textRemainder = mResultList.get(position).substring(title.getText().length());
            if (textRemainder.startsWith(", ")) {
                textRemainder = textRemainder.substring(2);
            }
            description.setText(textRemainder);
        }

        return root;
    }

    /**
     * A null list is ignored; otherwise the shared list is cleared and refilled before observers
     * are notified.
     */
    public void updateAdapter(List<String> data) {
        if (data == null){
            return;
        }
        List<String> adapterList = mResultList;
        adapterList.clear();
        for (String item : data) {
            adapterList.add(item);
        }
        notifyDataSetChanged();
    }
}
