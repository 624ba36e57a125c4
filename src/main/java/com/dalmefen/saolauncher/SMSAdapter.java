/*
 * Binds SMS objects to rows showing the body, the sender name and a short date, as a plain finite
 * list because infinite scroll is off. Each bind first resets the background, opacity, texts and
 * message layout params. It then styles the row by the inherited selectedItem and fills the fields
 * when the entry isn't a padding null.
 */
package com.dalmefen.saolauncher;

import android.content.Context;
import android.text.format.DateFormat;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SMSAdapter extends SAOAdapter<SMS> {

    public SMSAdapter(Context context) {
        super(context, null, new ArrayList<SMS>(), MainActivity.Side.Left);
    }

    public SMSAdapter(Context context, ListView listView, List<SMS> values, MainActivity.Side side) {
        super(context, listView, values, side);
    }

    @Override
    protected boolean useInfiniteScroll(Context context) {
        // Turns off wrapping, so getCount is the list size including null padding and
        // scrollToMiddle does nothing.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemedLinearLayout row;
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = (ThemedLinearLayout) inflater.inflate(R.layout.view_list_item_sms, null);
            holder = new ViewHolder();
            holder.msg = (TextView) row.findViewById(R.id.text1);
            holder.msg.setGravity((side.equals(MainActivity.Side.Right) ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
            holder.name = (TextView) row.findViewById(R.id.name);
            holder.date = (TextView) row.findViewById(R.id.date);
            row.setTag(holder);
        } else {
            row = (ThemedLinearLayout) convertView;
            holder = (ViewHolder) row.getTag();
        }

        row.setBackground(Theme.get(R.drawable.menu_item_background));
        ViewHelper.setAlpha(row, 1f);

        if (selectedItem != -1) {
            if (selectedItem == position) {
                row.setBackground(Theme.get(R.drawable.rectangles_on));
            } else {
                ViewHelper.setAlpha(row, .8f);
            }
        }

        // Recycled rows are cleared so that padding nulls render empty instead of showing an
        // earlier message.
        holder.msg.setText(null);
        // On every bind the message width is reset to match the parent and its height to wrap the
        // text.
        holder.msg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        holder.name.setText(null);
        holder.date.setText(null);

        SMS item = getItem(position);
        if (item != null) {
            // Overrides the background chosen above and keeps the on background only for the
            // selected row; the 80% fade still applies.
            row.setBackground(Theme.get(selectedItem == position ? R.drawable.rectangles_on : R.drawable.menu_item_background));

            // Human readable values
            CharSequence body = item.getBody();
            CharSequence senderName = item.getSenderName();
            boolean isToday = isToday(item.getDate());
            // Today's messages show a 12-hour time with an AM/PM marker; older ones show a
            // two-digit day and a short month name.
            CharSequence date = isToday ? DateFormat.format("hh:mm a", item.getDate())
                    : DateFormat.format("dd MMM", item.getDate());

            // Actually set the values
            holder.msg.setText(body);
            holder.name.setText(senderName);
            holder.date.setText(date);
        }

        return row;
    }

    /**
     * True when the time is strictly after local midnight of the current day, so future timestamps
     * also count as today and exactly midnight counts as an earlier day.
     */
    private static boolean isToday(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return timeInMillis > calendar.getTimeInMillis();
    }

    @SuppressWarnings("UnusedDeclaration")
    static class ViewHolder {
        ThemedImageView icon;
        TextView date;
        TextView msg;
        TextView name;
    }
}
