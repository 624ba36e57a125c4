/*
 * Base list adapter that can present its items as an endless loop. With infinite scroll on,
 * getCount reports Integer.MAX_VALUE and getItem wraps positions onto the backing list.
 * itemSelected records a selection, lines it up with the arrows and arms a touch listener; the
 * next touch calls resetListView, which undoes the selection styling. The backing list is padded
 * with nulls to hold at least three entries.
 */
package com.dalmefen.saolauncher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.dalmefen.engine.theme.Theme;
import com.dalmefen.engine.theme.ThemedImageView;
import com.dalmefen.engine.theme.ThemedView;
import com.dalmefen.saolauncher.util.UIUtil;

import java.util.List;

public class SAOAdapter<T> extends ArrayAdapter<T> {

    protected static final int textViewResourceId = R.layout.view_list_item_menu;
    protected final List<T> items;
    private final ListView listView;
    protected final MainActivity.Side side;
    /**
     * Index of the selected row in adapter positions, or -1 for none; subclasses read it when
     * binding rows.
     */
    public int selectedItem = -1;

    protected View.OnTouchListener onTouchListener;

    public SAOAdapter(Context context, ListView listView, List<T> values, MainActivity.Side side) {
        super(context, textViewResourceId, values);
        this.listView = listView;
        this.items = values;
        this.side = side;

        // Fill the list up if it's not yet full. Ideally, there's enough stuff to start with
        while (values.size() < 3) {
            // Pads the caller's list itself, which is the same list handed to ArrayAdapter; one
            // item becomes that item plus two nulls.
            values.add(null);
        }
    }

    protected boolean useInfiniteScroll(Context context) {
        return SAOSettings.useInfiniteScroll(context);
    }

    public void itemSelected(final int position, final View itemView, final View subView, final MainActivity.Side side){
        if (listView != null) { //Just to be safe
            selectedItem = position;
            if (useInfiniteScroll(getContext())) {
                // Scroll once the listview has been laid out
                listView.post(new Runnable() {
                    @SuppressLint("NewApi")
                    @Override
                    public void run() {
                        // Make sure the selected item ends up in
                        // the same spot that the arrows start at
                        int topMargin = itemView.findViewById(R.id.arrow_top)
                                .getLayoutParams().height - getArrowSize()/2;
                        // The offset is the top arrow's height minus half the arrow size, so 60 px
                        // and 20 px give 50 px. Before Honeycomb the list jumps to the row; later
                        // releases animate to the same offset.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            listView.setSelectionFromTop(selectedItem, topMargin);
                        } else {
                            listView.smoothScrollToPositionFromTop(selectedItem, topMargin);
                        }
                    }
                });
            }
            listView.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Any touch undoes the selection and is consumed, so the list neither scrolls
                    // nor clicks on it; resetListView then removes this listener.
                    resetListView(itemView, subView, side);
                    return true;
                }
            });
            notifyDataSetChanged();
        }
    }

    private int getArrowSize() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.arrow_size);
    }

    public void updateData(List<T> items) {
        // Passing the adapter's own list only clears the selection; any other list is copied in
        // and padded.
        if (this.items != items) {
            boolean changesize = false;
            // Compares against the padded current size, so going from one item (padded to 3) to
            // one item still counts as a size change.
            if (this.items.size() != items.size()) {
                changesize = true;
            }

            selectedItem = -1;
            this.items.clear();
            for (T item : items) {
                this.items.add(item);
            }

            // Fill the list up if it's not yet full. Ideally, there's enough stuff to start with
            while (this.items.size() < 3) {
                this.items.add(null);
            }

            notifyDataSetChanged();
            if (changesize){
                scrollToMiddle();
            }
        } else {
            selectedItem = -1;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE with infinite scroll; otherwise the backing list size, padding nulls
        // included.
        return useInfiniteScroll(getContext()) ? Integer.MAX_VALUE : super.getCount();
    }

    @Override
    public T getItem(int position) {
        T result = null;
        if (position >= 0 && position < getCount()) {
            try {
                // Wraps the position onto the backing list, so with 4 items position 9 maps to
                // index 1; a failed lookup returns null, as padding does.
                result = super.getItem(position % items.size());
            } catch (Exception e) {
                // Skip items that can't be fetched
            }
        }
        return result;
    }

    /**
     * Needs itemView to contain arrow_top, arrow_bottom and a themed arrow view. Restores the
     * arrows, the arrow drawable (flipped on the right side) and full opacity, and hides subView.
     */
    public void resetListView(View itemView, View subView, MainActivity.Side side){
        listView.setOnTouchListener(null);
        selectedItem = -1;
        View arrowTop = itemView.findViewById(R.id.arrow_top);
        View arrowBottom = itemView.findViewById(R.id.arrow_bottom);
        ThemedView arrow = (ThemedView) itemView.findViewById(R.id.arrow);
        arrowTop.setVisibility(View.VISIBLE);
        arrowBottom.setVisibility(View.VISIBLE);
        arrow.setBackground(Theme.get(R.drawable.arrow));
        if (side.equals(MainActivity.Side.Right)) {
            UIUtil.flipBackground(arrow);
        }
        ViewHelper.setAlpha(itemView, 1f);
        if (subView != null) {
            ViewHelper.setAlpha(subView, 1f);
            subView.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }

    public void scrollToMiddle(){
        if (listView != null && useInfiniteScroll(getContext())) {
            // Rounds down to a multiple of the list size so the middle position maps to index 0;
            // with 3 items it is 1073741823, which is 3 × 357913941.
            int halfwayDownTheInfiniteList = Integer.MAX_VALUE / items.size() / 2 * items.size();
            listView.setSelectionFromTop(halfwayDownTheInfiniteList, 0);
        }
    }

    public void setOnTouchListener(View.OnTouchListener l) {
        onTouchListener = l;
    }

    @SuppressWarnings("UnusedDeclaration")
    static class ViewHolder {
        ThemedImageView icon;
        TextView text;
    }
}
