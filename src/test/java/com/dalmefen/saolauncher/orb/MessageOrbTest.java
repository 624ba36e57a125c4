/*
 * Drives the messages orb end to end under Robolectric: one delivered text and a contact whose
 * phone matches its sender, then the thread list, the conversation, the selected-row highlight and
 * a reply dialog. The SMS provider comes from the shared deliver helper and the contacts provider
 * from ContactsProvider2, so both lists and the unread count read real provider rows. Opening a
 * thread is expected to mark its message read, and the reply is read back from the SmsManager of
 * subscription 1.
 */
package com.dalmefen.saolauncher.orb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider2;
import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.adapter.SMSAdapter;
import com.dalmefen.saolauncher.receiver.SMSReceiverTest;
import com.dalmefen.saolauncher.view.StatefulRadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;


@RunWith(RobolectricTestRunner.class)
public class MessageOrbTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns a row's TextView text as a plain string; the cast throws if the id names a view of
     * another type.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void messagesOrbListsThreadsOpensOneAsReadAndReplies() {
        // Delivering first registers the SMS provider and stores one unread message from SENDER,
        // which unread() counts below.
        SMSReceiverTest.deliver(app);
        Robolectric.setupContentProvider(ContactsProvider2.class, ContactsContract.AUTHORITY);
        // An empty raw contact only supplies an id; the name and phone data rows below attach to
        // it, so the thread title can become "Asuna" only by matching the phone to SENDER.
        long contact = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        for (String[] data : new String[][]{{StructuredName.CONTENT_ITEM_TYPE, "Asuna"}, {Phone.CONTENT_ITEM_TYPE, SMSReceiverTest.SENDER}}) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, contact);
            values.put(ContactsContract.Data.MIMETYPE, data[0]);
            values.put(ContactsContract.Data.DATA1, data[1]);
            app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
        // Subscription 1 is made the default so the reply below goes to the SmsManager for id 1,
        // the one the assertion reads.
        ShadowSmsManager.setDefaultSmsSubscriptionId(1);

        // Without telephony MainActivity leaves the orb out; its button still opens it
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RadioGroup orbs = activity.findViewById(R.id.orbs);
        // The button is added by hand, and checking its id in the group is what opens the messages
        // menu.
        StatefulRadioButton button = new StatefulRadioButton(activity);
        button.setId(R.id.message);
        orbs.addView(button);
        orbs.check(R.id.message);
        // Idling the main looper runs the posted work, so the menu and its list are filled before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView threads = activity.findViewById(R.id.messages_menu).findViewById(R.id.list);
        assertEquals("Asuna", text(threads.getAdapter().getView(0, null, threads), R.id.text1));
        assertEquals(1, SMSReceiverTest.unread(app));

        // Clicking thread 0 opens the second menu; the unread count dropping from 1 to 0 shows the
        // opened thread is marked read.
        threads.performItemClick(null, 0, 0);
        ListView texts = activity.findViewById(R.id.messages_menu2).findViewById(R.id.list);
        View row = texts.getAdapter().getView(0, null, texts);
        assertEquals(SMSReceiverTest.BODY, text(row, R.id.text1));
        assertEquals("Asuna", text(row, R.id.name));
        assertEquals(0, SMSReceiverTest.unread(app));
        ((SMSAdapter) texts.getAdapter()).selectedItem = 0;
        row = texts.getAdapter().getView(0, null, texts);
        assertEquals(R.drawable.rectangles_on, shadowOf(row.getBackground()).getCreatedFromResId());

        // Clicking the message opens a dialog titled with the contact name; the text typed into
        // its message field is what the positive button sends.
        texts.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Asuna", text(dialog.getWindow().getDecorView(), R.id.dialog_title));
        ((EditText) dialog.findViewById(R.id.dialog_message)).setText("On my way");
        dialog.findViewById(R.id.dialog_positive).performClick();

        ShadowSmsManager.TextMultipartParams sent =
                shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentMultipartTextMessageParams();
        assertEquals(SMSReceiverTest.SENDER, sent.getDestinationAddress());
        // The sent parts are joined, so the check holds however the text was split into multipart
        // pieces.
        assertEquals("On my way", String.join("", sent.getParts()));
    }
}
