/*
 * Checks that MenuAdapter clears a recycled row's icon when the next item has only a selected
 * icon, so the icon from the previous item does not stay visible.
 */
package com.dalmefen.saolauncher.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dalmefen.engine.theme.Theme;
import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MenuAdapterTest {
    @Test
    public void recycledRowShowsNoIconForAnItemWithout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        // The first item has only a normal icon and the second only a selected one.
        MenuAdapter adapter = new MenuAdapter(activity, list, new ArrayList<>(Arrays.asList(
                new SAOMenu(R.string.menu_options, Theme.get(activity, R.drawable.small_icon_options), null, null),
                new SAOMenu(R.string.menu_help, null, Theme.get(activity, R.drawable.help_pressed), null))),
                MainActivity.Side.Left);
        // A newly created row for an item with an icon shows that icon.
        View row = adapter.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.image1).getVisibility());

        // The second item is not selected and has only a selected icon
        row = adapter.getView(1, row, list);
        // Reusing the first row for the second item must hide the icon left from the first item.
        assertEquals(View.GONE, row.findViewById(R.id.image1).getVisibility());
    }
}
