/*
 * Renders SMS Text items as rows showing the message body, the sender's display name and a date,
 * on top of SAOAdapter's looping and selection. Each new row is inflated once and its text views
 * are cached in a private ViewHolder stored as the view's tag. Every bind resets the background,
 * alpha and texts before filling them, so reused rows and null padding rows carry no stale
 * content. While a row is selected, it gets the rectangles_on background and every other row is
 * dimmed to 0.8 alpha.
 */
package com.dalmefen.saolauncher.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalmefen.engine.theme.Theme;
import com.dalmefen.engine.theme.ThemedLinearLayout;
import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.R;
import com.dalmefen.textmanager.text.Text;
import com.dalmefen.textmanager.text.TextManager;

import java.util.Calendar;
import java.util.List;

public class SMSAdapter extends SAOAdapter<Text> {

    public SMSAdapter(Context context, ListView listView, List<Text> items, MainActivity.Side side) {
        super(context, listView, items, side);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        ThemedLinearLayout view;

        // Get view for row item
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attach set to false applies the parent's layout params
            // without adding the row to it.
            view = (ThemedLinearLayout) inflater.inflate(R.layout.view_list_item_sms, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.msg = view.findViewById(R.id.text1);
            int gravity = Gravity.CENTER_VERTICAL;
            // Aligns the message text toward the side of the screen the list sits on.
            if (side.equals(MainActivity.Side.Right)) {
                gravity |= Gravity.RIGHT;
            } else {
                gravity |= Gravity.LEFT;
            }
            holder.msg.setGravity(gravity);

            holder.name = view.findViewById(R.id.name);
            holder.date = view.findViewById(R.id.date);
            view.setTag(holder);
        } else {
            view = (ThemedLinearLayout) convertView;
        }


        // Resets background and alpha on every bind because a reused convertView keeps the styling
        // from its last position.
        view.setBackground(Theme.get(getContext(), R.drawable.menu_item_background));
        view.setAlpha(1);
        if (selectedItem != -1) {
            if (selectedItem == position) {
                view.setBackground(Theme.get(getContext(), R.drawable.rectangles_on));
            } else {
                view.setAlpha(0.8f);
            }
        }

        final ViewHolder holder = (ViewHolder) view.getTag();

        // Cleared before the item lookup so a null padding row shows blank instead of a previous
        // message.
        holder.msg.setText(null);
        holder.msg.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        holder.name.setText(null);
        holder.date.setText(null);

        Text item = getItem(position);

        if (item != null) {
            view.setBackground(Theme.get(getContext(), selectedItem == position ? R.drawable.rectangles_on : R.drawable.menu_item_background));
            holder.msg.setText(item.getBody());
            // Looks up the sender through the TextManager instance on every bind.
            holder.name.setText(TextManager.getInstance(getContext()).getSender(item).get().getDisplayName());
            // Messages from today show a 12-hour time with an AM/PM marker; older ones show the
            // day of the month and an abbreviated month.
            if (isToday(item.getTimestamp())) {
                holder.date.setText(DateFormat.format("hh:mm a", item.getTimestamp()));
            } else {
                holder.date.setText(DateFormat.format("dd MMM", item.getTimestamp()));
            }
        }

        return view;
    }

    /**
     * Builds local midnight of the current day and tests whether the timestamp is strictly after
     * it. A timestamp exactly at midnight counts as not today, and any future timestamp counts as
     * today.
     */
    private static boolean isToday(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);

        return millis > cal.getTimeInMillis();
    }

    private static class ViewHolder {
        TextView name;
        TextView msg;
        TextView date;
    }
}
