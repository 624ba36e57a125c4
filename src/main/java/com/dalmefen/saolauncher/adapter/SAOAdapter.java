/*
 * Base adapter for the menu lists. When the infinite-scroll setting is on, it can show a short
 * list as an endless loop: getCount reports Integer.MAX_VALUE and getItem wraps positions modulo
 * the list size. The constructor and updateData pad the list with nulls to at least three entries,
 * so that modulo never divides by zero. Selection lives in selectedItem, which is -1 for none.
 * itemSelected sets it, scrolls the row under the top arrow and installs a touch listener whose
 * first touch calls resetListView to clear it. Subclasses read selectedItem in getView to style
 * rows.
 */
package com.dalmefen.saolauncher.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.dalmefen.engine.theme.Theme;
import com.dalmefen.engine.theme.ThemedImageView;
import com.dalmefen.engine.theme.ThemedTextView;
import com.dalmefen.engine.theme.ThemedView;
import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.util.UIUtil;

import java.util.List;

public class SAOAdapter<T> extends ArrayAdapter<T> {
    /**
     * Layout handed to ArrayAdapter; the subclasses shown inflate their own row layouts in
     * getView.
     */
    protected static final int textViewResourceId = R.layout.view_list_item_menu;
    /**
     * May be null, in which case itemSelected and scrollToMiddle return without doing anything.
     */
    final ListView listView;
    /**
     * The very list given to ArrayAdapter, so the padding and the refill in updateData change what
     * super.getCount and super.getItem see, and the caller's list as well.
     */
    protected final List<T> items;
    protected View.OnTouchListener onTouchListener;
    protected final MainActivity.Side side;

    /**
     * Adapter position of the highlighted row, or -1 when nothing is selected. With infinite
     * scroll this is the raw, very large position, not the index into items.
     */
    public int selectedItem;

    public SAOAdapter(Context context, @Nullable ListView listView, List<T> items, MainActivity.Side side) {
        super(context, textViewResourceId, items);
        this.selectedItem = -1;
        this.listView = listView;
        this.items = items;
        this.side = side;

        // Pads the list to three rows with nulls, which getView shows as empty rows; this keeps
        // items.size() above zero for the modulo in getItem.
        while (items.size() < 3) {
            items.add(null);
        }
    }

    protected boolean useInfiniteScroll(Context context) {
        return SAOSettings.useInfiniteScroll(context);
    }

    public void itemSelected(int position, View view, View clickedView, MainActivity.Side side) {
        if (listView == null) {
            return;
        }

        // Record the selected value
        selectedItem = position;

        // Only the endless list is scrolled to the selection; a finite list just records it and
        // redraws.
        if (useInfiniteScroll(getContext())) {
            // Posted so the row's arrow has a laid-out height before the offset is worked out.
            listView.post(() -> {
                // Scroll the selected item to just below the top arrow
                final int arrowHeight = view.findViewById(R.id.arrow_top).getLayoutParams().height;
                final int arrowSize = getArrowSize();
                // Puts the row's top this far below the list's top. For example, an arrow height
                // of 60 px and an arrow size of 40 px give 60 - 20 = 40 px.
                final int offset = arrowHeight - (arrowSize / 2);

                // On Lollipop and later, a one-shot scroll listener snaps to the exact offset once
                // the smooth scroll goes idle. Older versions rely on the smooth scroll alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Afterwards, we need to update the selection
                    // We do it once scrolling stops
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            if (scrollState == SCROLL_STATE_IDLE) {
                                // First, remove the listener so we don't run this anymore
                                view.setOnScrollListener(null);

                                // Then, for accuracy, go to the same position again
                                listView.post(() -> {
                                    view.setSelectionFromTop(position, offset);
                                });
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        }
                    });
                }
                listView.smoothScrollToPositionFromTop(selectedItem, offset);
            });
        }

        // When we touch the list, deselect it
        listView.setOnTouchListener((v, event) -> {
            resetListView(view, clickedView, side);

            // Returning true consumes the touch, so the first touch after a selection only
            // deselects and does not scroll the list or click a row.
            return true;
        });

        // Redraws the rows so getView applies the highlight for the new selectedItem.
        notifyDataSetChanged();
    }

    private int getArrowSize() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.arrow_size);
    }

    public void updateData(List<T> newItems) {
        // When the same list comes back, its contents are already in place. Clearing items would
        // also empty newItems before the copy loop, so only the selection is reset here.
        if (items == newItems) {
            selectedItem = -1;
            notifyDataSetChanged();
            return;
        }

        // Compares the old, padded size with the new, unpadded size. For example, an old list of
        // one item padded to 3 against a new list of 3 items counts as unchanged, while a new list
        // of 1 item counts as changed.
        boolean changed = items.size() != newItems.size();

        selectedItem = -1;

        items.clear();

        for (T item : newItems) {
            items.add(item);
        }

        while (items.size() < 3) {
            items.add(null);
        }

        notifyDataSetChanged();

        // A new size shifts which item falls at each large position, so the view is re-centred
        // only then.
        if (changed) {
            scrollToMiddle();
        }
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE rows make the list seem endless; getItem maps each row back onto the
        // real items.
        return useInfiniteScroll(getContext()) ? Integer.MAX_VALUE : super.getCount();
    }

    @Nullable
    @Override
    public T getItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        try {
            // With 3 items, position 7 maps to index 1. In finite mode getCount equals
            // items.size(), so the modulo leaves the position unchanged.
            return super.getItem(position % items.size());
        } catch (Exception e) {
            // Treat any failure to look up the item as an empty row
            return null;
        }
    }

    /**
     * Clears the selection, restores the arrows and hides the clicked view.
     */
    public void resetListView(View view, View clickedView, MainActivity.Side side) {
        // Remove the on touch listener
        listView.setOnTouchListener(null);

        // Record the deselection
        selectedItem = -1;

        // The arrow views are looked up inside the given row view, not the list.
        final View top = view.findViewById(R.id.arrow_top);
        final View bottom = view.findViewById(R.id.arrow_bottom);
        final ThemedView arrow = view.findViewById(R.id.arrow);

        top.setVisibility(View.VISIBLE);
        bottom.setVisibility(View.VISIBLE);
        arrow.setBackground(Theme.get(getContext(), R.drawable.arrow));
        // Right-side lists mirror the freshly themed arrow drawable.
        if (side.equals(MainActivity.Side.Right)) {
            UIUtil.flipBackground(arrow);
        }

        view.setAlpha(1);

        // clickedView is optional; when given, it is made opaque again and removed from layout.
        if (clickedView != null) {
            clickedView.setAlpha(1);
            clickedView.setVisibility(View.GONE);
        }

        notifyDataSetChanged();
    }

    /**
     * Moves to the middle of the list.
     */
    public void scrollToMiddle() {
        if (listView != null && useInfiniteScroll(getContext())) {
            // Starts at a multiple of the size near the middle, so item 0 is on top and there is
            // room to scroll both ways. With 3 items: 2147483647 / 3 = 715827882, / 2 = 357913941,
            // × 3 = 1073741823.
            final int initPos = Integer.MAX_VALUE / items.size() / 2 * items.size();
            listView.setSelectionFromTop(initPos, 0);
        }
    }

    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    /**
     * Row view cache that ShortcutAdapter also uses.
     */
    static class ViewHolder {
        ThemedTextView text;
        ThemedImageView icon;
    }
}
