/*
 * Lists direction strings as single-line rows, rendering each entry's HTML markup in the title and
 * always hiding the subtitle.
 */
package com.dalmefen.saolauncher.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalmefen.saolauncher.R;

import java.util.List;

public class DirectionsAdapter extends ArrayAdapter<String> implements Filterable {
    // This is the resource ID of the view that we will return in getView()
    private static final int textViewResourceId = R.layout.view_list_item_places;

    // This is the list we hold. getView() reads the rows from it
    private List<String> mResultList;

    public DirectionsAdapter(Context context, List<String> results) {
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

        // Tags in each entry are rendered as styled text rather than shown literally.
        title.setText(Html.fromHtml(mResultList.get(position)));
        subTitle.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Replaces the contents of the list the ArrayAdapter was built with, so count and rows follow
     * it; a null argument leaves the data as it was.
     */
    public void updateAdapter(List<String> results) {
        if (results == null) return;
        mResultList.clear();
        mResultList.addAll(results);
        notifyDataSetChanged();
    }
}
