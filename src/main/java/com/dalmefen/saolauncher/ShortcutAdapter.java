/*
 * Shows App entries as themed menu rows with an icon and a name. Recycled rows are reused by
 * keeping a SAOAdapter.ViewHolder in the row's tag.
 */
package com.dalmefen.saolauncher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalmefen.engine.theme.Theme;
import com.dalmefen.engine.theme.ThemedImageView;
import com.dalmefen.engine.theme.ThemedLinearLayout;
import com.dalmefen.saolauncher.orb.app.App;

import java.util.List;

/**
 * An adapter that shows shortcuts.
 */
public class ShortcutAdapter extends ArrayAdapter<App> {
    protected final static int textViewResourceId = R.layout.view_list_item_menu;

    public ShortcutAdapter(Context context, List<App> values) {
        super(context, R.layout.view_list_item_menu, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemedLinearLayout row;
        SAOAdapter.ViewHolder holder;
	    // The view lookups run only when a row is first inflated; recycled rows take their views
	    // from the tag.
	    if(convertView == null) {
            row = (ThemedLinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_list_item_menu, null);
            holder = new SAOAdapter.ViewHolder();
            holder.text = (TextView) row.findViewById(R.id.text1);
            holder.icon = (ThemedImageView) row.findViewById(R.id.image1);
            row.setTag(holder);
        } else {
            row = (ThemedLinearLayout) convertView;
            holder = (SAOAdapter.ViewHolder) row.getTag();
        }
		
		row.setBackground(Theme.get(R.drawable.menu_item_background));

        // The label is cleared and the icon hidden before binding, so a recycled row for a null
        // item never shows the previous item.
        holder.text.setText(null);
        holder.icon.setVisibility(View.GONE);

        App shortcut = getItem(position);

        if (shortcut != null) {
            holder.icon.setVisibility(View.VISIBLE);

            holder.text.setText(shortcut.getName());
            holder.icon.setImageDrawable(shortcut.getImage(getContext()));
        }


        return row;
    }
}
