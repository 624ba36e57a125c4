/*
 * Lists SMS threads, each row showing the display name of the sender of the thread's latest
 * message, with SAOAdapter's selection styling. The single-argument constructor builds an adapter
 * with no list view, an empty list padded to three nulls, and the left side; itemSelected and
 * scrollToMiddle then do nothing. There is no view holder: each bind looks up the text view and
 * resets gravity, background, colour and shadow before applying any selection styling.
 */
package com.dalmefen.saolauncher.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmefen.engine.theme.Theme;
import com.dalmefen.engine.theme.ThemedLinearLayout;
import com.dalmefen.engine.theme.ThemedTextView;
import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.R;
import com.dalmefen.textmanager.text.TextManager;
import com.dalmefen.textmanager.text.Thread;

import java.util.ArrayList;
import java.util.List;

public class SMSThreadAdapter extends SAOAdapter<Thread> {
    public SMSThreadAdapter(Context context) {
        super(context, null, new ArrayList<>(), MainActivity.Side.Left);
    }

    public SMSThreadAdapter(Context context, ListView listView, List<Thread> items, MainActivity.Side side) {
        super(context, listView, items, side);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses convertView when there is one, otherwise inflates a new menu row.
        ThemedLinearLayout view = (ThemedLinearLayout) (convertView != null ? convertView : inflater.inflate(R.layout.view_list_item_menu, parent, false));
        ThemedTextView text = view.findViewById(R.id.text1);
        int gravity = Gravity.CENTER_VERTICAL;
        if (side.equals(MainActivity.Side.Right)) {
            gravity |= Gravity.RIGHT;
        } else {
            gravity |= Gravity.LEFT;
        }
        text.setGravity(gravity);
        // These defaults are set on every bind because a reused row may still carry selected
        // styling.
        view.setBackground(Theme.get(getContext(), R.drawable.menu_item_background));
        text.setTextColor(Theme.get(getContext(), R.color.item_title));
        text.setShadowLayer(0, 0, 0, 0xFF000000);
        // While any row is selected, the selected row gets the highlight background, selected text
        // colour and a shadow, and every other row gets the faded background.
        if (selectedItem != -1) {
            if (selectedItem == position) {
                view.setBackground(Theme.get(getContext(), R.drawable.rectangles_on));
                text.setTextColor(Theme.get(getContext(), R.color.item_title_selected));
                text.setShadowLayer(1, -1, -1, 0x60000000);
            } else {
                view.setBackground(Theme.get(getContext(), R.drawable.menu_item_background_faded));
            }
        }

        Thread item = getItem(position);
        if (item != null) {
            text.setText(TextManager.getInstance(getContext()).getSender(item.getLatestMessage()).get().getDisplayName());
        }

        return view;
    }
}
