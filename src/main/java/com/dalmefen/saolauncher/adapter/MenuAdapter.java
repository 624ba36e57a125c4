/*
 * Renders SAOMenu entries as themed rows with a single-line title and an optional icon, mirrored
 * for the right side. The row at selectedItem is highlighted and the rest are dimmed while a
 * selection exists. Rows are recycled through a ViewHolder kept in the view's tag, so mirroring
 * and gravity are set once per inflated row, and per-item state is reset on every bind.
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
import com.dalmefen.saolauncher.SAOMenu;
import com.dalmefen.saolauncher.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends SAOAdapter<SAOMenu> {

    public MenuAdapter(Context context){
        super(context, null, new ArrayList<>(), MainActivity.Side.Left);
    }

    public MenuAdapter(Context context, ListView listView, List<SAOMenu> objects, MainActivity.Side side) {
        super(context, listView, objects, side);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ThemedLinearLayout layout;
        ViewHolder holder;
        // Mirroring and text gravity are applied only at inflation; a recycled row keeps the side
        // it was built with.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (ThemedLinearLayout) inflater.inflate(R.layout.view_list_item_menu, parent, false);
            holder = new ViewHolder();
            holder.text = (ThemedTextView) layout.findViewById(R.id.text1);
            holder.icon = (ThemedImageView) layout.findViewById(R.id.image1);
            layout.setTag(holder);

            if (side.equals(MainActivity.Side.Right)) {
                UIUtil.reverseLayout(layout);
                LinearLayout.LayoutParams iconLayout = (LinearLayout.LayoutParams) holder.icon.getLayoutParams();
                int left = iconLayout.leftMargin;
                iconLayout.leftMargin = iconLayout.rightMargin;
                iconLayout.rightMargin = left;
            }

            holder.text.setGravity(Gravity.CENTER_VERTICAL | (side.equals(MainActivity.Side.Right) ? Gravity.RIGHT : Gravity.LEFT));
        } else {
            // recycle view holder!
            layout = (ThemedLinearLayout) convertView;
            holder = (ViewHolder) layout.getTag();
        }

        SAOMenu item = getItem(position);
        // A null item keeps the recycled row's text and icon; only the background and alpha below
        // are reset.
        if(item != null) {
            layout.setBackground(Theme.get(getContext(),R.drawable.menu_item_background));
            holder.text.setTextColor(Theme.get(getContext(),R.color.item_title));
            holder.text.setShadowLayer(0, 0, 0, 0xFF000000);

            // With a selection, the chosen row gets the highlighted background, colour and shadow,
            // and the others the faded background.
            if (selectedItem != -1) {
                if (selectedItem == position) {
                    layout.setBackground(Theme.get(getContext(),R.drawable.rectangles_on));
                    holder.text.setTextColor(Theme.get(getContext(),R.color.item_title_selected));
                    holder.text.setShadowLayer(1, -1, -1, 0x60000000);
                } else {
                    layout.setBackground(Theme.get(getContext(),R.drawable.menu_item_background_faded));
                }
            }

            holder.text.setText(item.getTitle());
            holder.text.setSingleLine(true);

            // The icon is hidden first so a recycled row's icon doesn't show for an item without
            // one.
            holder.icon.setVisibility(View.GONE);
            if (item.getIcon() != null) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(item.getIcon());
            }

            // On the selected row, a selected icon, when present, replaces the normal one.
            if (item.getSelectedIcon() != null && selectedItem == position) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(item.getSelectedIcon());
            }
        }

        // Reset the background and dim the items that aren't selected
        layout.setBackground(Theme.get(getContext(),R.drawable.menu_item_background));
        // Every bind ends here, so the final background is the plain drawable, or rectangles_on
        // for the selected row. Unselected rows are shown at alpha 0.8 instead. Alpha is reset to
        // 1 because a recycled row may have been dimmed.
        layout.setAlpha(1f);
        if (selectedItem != -1) {
            if (selectedItem == position) {
                layout.setBackground(Theme.get(getContext(),R.drawable.rectangles_on));
            } else {
                layout.setAlpha(0.8f);
            }
        }
        return layout;
    }
}
