/*
 * Binds SAOMenu entries to themed menu rows. On first use it inflates a row and caches a holder,
 * and for the right side it mirrors the layout, margins and text gravity. It then styles each row
 * from the item's title and icons and from the inherited selectedItem index. While a selection
 * exists, unselected rows are faded and the selected row gets the on background.
 */
package com.dalmefen.saolauncher;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.dalmefen.engine.theme.Theme;
import com.dalmefen.engine.theme.ThemedImageView;
import com.dalmefen.engine.theme.ThemedLinearLayout;
import com.dalmefen.engine.theme.ThemedTextView;
import com.dalmefen.saolauncher.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends SAOAdapter<SAOMenu> {

    public MenuAdapter(Context context) {
        // Starts with no list view and an empty list, which the base constructor pads to three
        // nulls, on the left side.
        super(context, null, new ArrayList<SAOMenu>(), MainActivity.Side.Left);
    }

    public MenuAdapter(Context context, ListView listView, List<SAOMenu> values, MainActivity.Side side) {
        super(context, listView, values, side);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemedLinearLayout row;
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = (ThemedLinearLayout) inflater.inflate(R.layout.view_list_item_menu, null);
            holder = new ViewHolder();
            holder.text = (TextView) row.findViewById(R.id.text1);
            holder.icon = (ThemedImageView) row.findViewById(R.id.image1);
            row.setTag(holder);
            // Mirroring is applied only at inflation, so recycled rows keep it.
            if (side.equals(MainActivity.Side.Right)) {
                UIUtil.reverseLayout(row);
                // Swap margins
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.icon.getLayoutParams();
                // Swaps the icon margins so the gap stays beside the text after reversal; 8 left
                // and 0 right become 0 left and 8 right.
                int left = p.leftMargin;
                int right = p.rightMargin;
                p.leftMargin = right;
                p.rightMargin = left;
            }
            holder.text.setGravity((side.equals(MainActivity.Side.Right) ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        } else {
            row = (ThemedLinearLayout) convertView;
            holder = (ViewHolder) row.getTag();
        }

        SAOMenu item = getItem(position);
        // Null padding entries skip this block, so a recycled row keeps its previous title and
        // icon.
        if (item != null) {
            row.setBackground(Theme.get(R.drawable.menu_item_background));
            ((ThemedTextView)holder.text).setTextColor(Theme.get(R.color.item_title));
            holder.text.setShadowLayer(0, 0, 0, Color.BLACK);

            if (selectedItem != -1) {
                if (selectedItem == position) {
                    row.setBackground(Theme.get(R.drawable.rectangles_on));
                    ((ThemedTextView)holder.text).setTextColor(Theme.get(R.color.item_title_selected));
                    holder.text.setShadowLayer(1,-1,-1,0x60000000);
                } else {
                    row.setBackground(Theme.get(R.drawable.menu_item_background_faded));
                }
            }

            holder.text.setText(item.getTitle());
            holder.text.setSingleLine(true);
            // Hidden first so that an item without an icon doesn't show a recycled one.
            holder.icon.setVisibility(View.GONE);
            if (item.getIcon() != null) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(item.getIcon());
            }
            // On the selected row the selected icon replaces the normal one, and it shows even
            // when there is no normal icon.
            if (item.getSelectedIcon() != null) {
                if (selectedItem == position) {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageDrawable(item.getSelectedIcon());
                }
            }
        }

        // Set again for every row, null or not, so the final background is the plain one or, for
        // the selected row, the on background.
        row.setBackground(Theme.get(R.drawable.menu_item_background));
        ViewHelper.setAlpha(row, 1.0f);

        if (selectedItem != -1) {
            if (selectedItem == position) {
                row.setBackground(Theme.get(R.drawable.rectangles_on));
            } else {
                // Other rows drop to 80% opacity while something is selected; with -1 all rows
                // stay opaque.
                ViewHelper.setAlpha(row, .8f);
            }
        }

        return row;
    }
}
