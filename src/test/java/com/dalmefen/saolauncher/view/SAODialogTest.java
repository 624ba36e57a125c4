/*
 * Covers SAODialog: a titled, editable dialog whose buttons run their listener and then dismiss
 * it, and a message-only dialog whose button bar is gone and whose text can't take focus.
 */
package com.dalmefen.saolauncher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmefen.saolauncher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SAODialogTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void buttonsRunTheirListenerThenClose() {
        List<String> sent = new ArrayList<>();
        SAODialog dialog = new SAODialog(activity);
        dialog.setTitle("Kirito");
        dialog.setMessageEditable(true);
        // The listener reads getMessage at click time, so it records the typed "Link start"; the
        // negative button gets a null listener.
        dialog.setPositiveButton(R.string.popup_send, v -> sent.add(dialog.getMessage()));
        dialog.setNegativeButton(R.string.popup_cancel, null);
        dialog.show();

        Button send = dialog.findViewById(R.id.dialog_positive);
        // The popup_send string resolves to "Send" in the test's resources.
        assertEquals("Send", send.getText().toString());
        assertEquals("Kirito", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.dialog_message)).setText("Link start");
        send.performClick();
        assertEquals(1, sent.size());
        assertEquals("Link start", sent.get(0));
        assertFalse(dialog.isShowing());

        // A button without a listener only closes
        dialog.show();
        dialog.findViewById(R.id.dialog_negative).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, sent.size());
    }

    @Test
    public void aMessageOnlyDialogHasNoButtonsAndCantBeEdited() {
        SAODialog dialog = new SAODialog(activity);
        dialog.setMessage(R.string.help_description);
        // The button bar is expected GONE, and since setMessageEditable is never called here, the
        // message view must not be focusable.
        dialog.showButtons(false);
        dialog.show();

        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_buttons).getVisibility());
        EditText message = dialog.findViewById(R.id.dialog_message);
        assertEquals(activity.getString(R.string.help_description), message.getText().toString());
        assertFalse(message.isFocusable());
    }
}
