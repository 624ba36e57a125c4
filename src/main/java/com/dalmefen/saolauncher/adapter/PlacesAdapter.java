/*
 * Shows place strings in two lines: the text before the first comma as the title and the rest,
 * minus a leading ", ", as the subtitle.
 */
package com.dalmefen.saolauncher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalmefen.saolauncher.R;

import java.util.List;

public class PlacesAdapter extends ArrayAdapter<String> implements Filterable {
    // This is the resource ID of the view that we will return in getView()
    private static final int textViewResourceId = R.layout.view_list_item_places;

    // This is the list we hold. It is also the adapter's backing list, so getCount() follows it
    private List<String> mResultList;

    public PlacesAdapter(Context context, List<String> results) {
        super(context, textViewResourceId, results);
        mResultList = results;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), textViewResourceId, null);
        }

        TextView title = (TextView) convertView.findViewById(R.id.text1);
        TextView subTitle = (TextView) convertView.findViewById(R.id.text2);

        // E.g. "Main St, Springfield, USA" gives title "Main St"; the subtitle starts after those
        // 7 characters as ", Springfield, USA" and becomes "Springfield, USA".
        String[] titles = mResultList.get(position).split(",");
        title.setText(titles[0]);
        // A string with no comma, or only trailing commas, splits into one part because split
        // drops trailing empty strings, so only the title shows; "Paris," gives ["Paris"].
        if (titles.length == 1) {
            subTitle.setVisibility(View.GONE);
        } else {
            subTitle.setVisibility(View.VISIBLE);
            String subtitle = mResultList.get(position).substring(title.getText().length());
            if (subtitle.startsWith(", ")) subtitle = subtitle.substring(2);
            subTitle.setText(subtitle);
        }

        return convertView;
    }

    /**
     * Refills the adapter's own backing list so count and rows follow the new results; a null
     * argument leaves the data unchanged.
     */
    public void updateAdapter(List<String> results) {
        if (results == null) return;
        mResultList.clear();
        mResultList.addAll(results);
        notifyDataSetChanged();
    }
}
