/*
 * Tests ContactsAdapter: the message button in a contact's overlay writes an email when the
 * contact has an address and otherwise opens a text to the first number, and an adapter built
 * without a ListView accepts new contacts through updateData.
 */
package com.dalmefen.saolauncher.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.orb.friends.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ContactsAdapterTest {
    // The contact's overlay in the friends list, its message button pressed
    private static Intent pressMessage(Contact contact) {
        // A plain Activity hosts a ListView and the adapter, apart from MainActivity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        ContactsAdapter adapter = new ContactsAdapter(activity, list, new ArrayList<>(Arrays.asList(contact)),
                MainActivity.Side.Left, null);
        // The overlay of row 0 is loaded before the row is built, so the row includes its message
        // button.
        adapter.loadOverlay(0);
        View row = adapter.getView(0, null, list);
        // The row is made the content view so it is attached to a window before it is clicked.
        activity.setContentView(row);
        row.findViewById(R.id.message).performClick();
        // Runs 300 ms of main-looper time so work the click schedules within that delay runs
        // before the started activity is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void messageButtonWritesAnEmailOrElseATextWhenNotTheDefaultSmsApp() {
        // Asuna has an email address, so the button sends to it with a mailto URI.
        Intent email = pressMessage(new Contact("Asuna", Arrays.asList("5550100"), Arrays.asList("asuna@example.com"), "1"));
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("asuna@example.com", email.getData().getSchemeSpecificPart());

        // Klein has no email address, so the button opens an smsto URI with his first number.
        Intent sms = pressMessage(new Contact("Klein", Arrays.asList("5550101"), new ArrayList<>(), "2"));
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:5550101", sms.getDataString());
    }

    @Test
    public void adapterWithoutListViewTakesNewContacts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This constructor takes no ListView. updateData must still fill the adapter, and item 3
        // is the fourth contact given.
        ContactsAdapter adapter = new ContactsAdapter(activity);
        adapter.updateData(Arrays.asList(new Contact("Asuna"), new Contact("Klein"), new Contact("Agil"), new Contact("Lisbeth")));
        assertEquals("Lisbeth", adapter.getItem(3).getName());
    }
}
