/*
 * Plain ArrayAdapter for App shortcuts, with no looping, padding or selection. Each row shows the
 * app's name and icon, and the text and image views are cached per row in SAOAdapter.ViewHolder
 * stored as the view's tag.
 */
package com.dalmefen.saolauncher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.dalmefen.engine.theme.Theme;
import com.dalmefen.engine.theme.ThemedLinearLayout;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.orb.app.App;

import java.util.List;

public class ShortcutAdapter extends ArrayAdapter<App> {
    private static final int textViewResourceId = R.layout.view_list_item_menu;

    public ShortcutAdapter(Context context, List<App> items) {
        super(context, textViewResourceId, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get view for row item
        ThemedLinearLayout view;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = (ThemedLinearLayout) inflater.inflate(textViewResourceId, null);

            SAOAdapter.ViewHolder holder = new SAOAdapter.ViewHolder();
            holder.text = view.findViewById(R.id.text1);
            holder.icon = view.findViewById(R.id.image1);
            view.setTag(holder);
        } else {
            view = (ThemedLinearLayout) convertView;
        }
        // The holder exists for both new and reused rows, because it is attached when a row is
        // first inflated.
        final SAOAdapter.ViewHolder holder = (SAOAdapter.ViewHolder) view.getTag();

        // Resets the row before the lookup so a reused view doesn't keep an earlier app's name or
        // icon; a null item returns with the row blank and the icon hidden.
        view.setBackground(Theme.get(getContext(), R.drawable.menu_item_background));
        holder.text.setText(null);
        holder.icon.setVisibility(View.GONE);

        App app = getItem(position);
        if (app == null) {
            return view;
        }

        // The icon is shown only once an App is known to fill it.
        holder.icon.setVisibility(View.VISIBLE);
        holder.text.setText(app.getName());
        holder.icon.setImageDrawable(app.getImage(getContext()));

        return view;
    }
}
