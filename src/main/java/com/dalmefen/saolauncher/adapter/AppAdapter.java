/*
 * Builds each row of an app menu list. A row is inflated once, mirrored for the right-hand side,
 * and then recycled, so every call first resets the row to its plain look. It then applies the
 * selection highlight and the app's or folder's icon and label. Resetting the list also notifies
 * the owning apps orb.
 */
package com.dalmefen.saolauncher.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.dalmefen.engine.theme.Theme;
import com.dalmefen.engine.theme.ThemedImageView;
import com.dalmefen.engine.theme.ThemedLinearLayout;
import com.dalmefen.engine.theme.ThemedTextView;
import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.orb.AppsOrb;
import com.dalmefen.saolauncher.orb.app.App;
import com.dalmefen.saolauncher.util.UIUtil;

import java.util.List;

public class AppAdapter extends SAOAdapter<App> {
    private final AppsOrb mAppsOrb;

    public AppAdapter(Context context, ListView listView, List<App> objects, MainActivity.Side side, AppsOrb appsOrb) {
        super(context, listView, objects, side);
        mAppsOrb = appsOrb;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ThemedLinearLayout layout;
        ViewHolder holder;
        // Rows are inflated only when the list has none to recycle; the holder kept in the tag
        // saves the view lookups on reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (ThemedLinearLayout) inflater.inflate(R.layout.view_list_item_menu, parent, false);
            holder = new ViewHolder();
            holder.text = layout.findViewById(R.id.text1);
            holder.icon = layout.findViewById(R.id.image1);
            layout.setTag(holder);

            // Mirroring happens only at inflation, so a recycled row keeps the orientation it was
            // built with. The icon's left and right margins are swapped so that its spacing
            // mirrors along with the row.
            if (side.equals(MainActivity.Side.Right)) {
                UIUtil.reverseLayout(layout);
                LinearLayout.LayoutParams iconLayout = (LinearLayout.LayoutParams) holder.icon.getLayoutParams();
                int left = iconLayout.leftMargin;
                iconLayout.leftMargin = iconLayout.rightMargin;
                iconLayout.rightMargin = left;
            }

            holder.text.setGravity(Gravity.CENTER_VERTICAL | (side.equals(MainActivity.Side.Right) ? Gravity.RIGHT : Gravity.LEFT));
        } else {
            layout = (ThemedLinearLayout) convertView;
            holder = (ViewHolder) layout.getTag();
        }

        ThemedTextView text = holder.text;
        ThemedImageView icon = holder.icon;
        // A recycled row still carries the previous item's text, icon and highlight, so these are
        // cleared before the new item is applied.
        text.setText(null);
        icon.setVisibility(View.GONE);

        // Dim the items that aren't selected
        layout.setBackground(Theme.get(getContext(), R.drawable.menu_item_background));
        text.setTextColor(Theme.get(getContext(), R.color.item_title));
        text.setShadowLayer(0, 0, 0, 0xFF000000);
        // Whenever selectedItem is not -1, every row starts faded and the selected row then
        // overrides this below. For example, with row 2 selected, rows 0, 1 and 3 stay faded and
        // row 2 gets the highlight.
        if (selectedItem != -1) {
            layout.setBackground(Theme.get(getContext(), R.drawable.menu_item_background_faded));
        }

        App item = getItem(position);
        // A missing item returns the row in its reset state, with no icon or text.
        if (item == null) {
            return layout;
        }

        boolean selected = selectedItem == position;
        if (selected) {
            layout.setBackground(Theme.get(getContext(), R.drawable.rectangles_on));
            text.setTextColor(Theme.get(getContext(), R.color.item_title_selected));
            text.setShadowLayer(1, -1, -1, 0x60000000);
        }

        // Folders drop their "folder_" prefix and get the folder icon
        if ("folder".equals(item.getTag())) {
            icon.setImageDrawable(Theme.get(getContext(), selected ? R.drawable.folder_pressed : R.drawable.folder));
            icon.setVisibility(View.VISIBLE);
            text.setText(item.getName().substring(App.DEFAULT_FOLDER.length()));
        } else {
            icon.setImageDrawable(item.getImage(getContext()));
            icon.setVisibility(View.VISIBLE);
            text.setText(item.getName());
        }

        return layout;
    }

    @Override
    public void resetListView(View v, View clickedView, MainActivity.Side side) {
        super.resetListView(v, clickedView, side);
        // The orb is notified only after the base adapter has reset the list.
        mAppsOrb.onListReset();
    }
}
