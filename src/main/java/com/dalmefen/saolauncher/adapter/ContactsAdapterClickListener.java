/*
 * Handles a click on a contact's row by passing the captured adapter, contact, row layout, its
 * message, call and cancel image views, and a callback to ContactsAdapter.sendMessage. That call
 * returns another click listener, which is run at once with the clicked view.
 */
package com.dalmefen.saolauncher.adapter;

import android.view.View;

import com.dalmefen.engine.theme.ThemedImageView;
import com.dalmefen.engine.theme.ThemedRelativeLayout;
import com.dalmefen.saolauncher.orb.friends.Contact;

public final class ContactsAdapterClickListener implements View.OnClickListener {
    private final ContactsAdapter adapter;
    private final Contact contact;
    private final ThemedRelativeLayout layout;
    private final ThemedImageView message;
    private final ThemedImageView call;
    private final ThemedImageView cancel;
    private final Runnable callback;

    public ContactsAdapterClickListener(ContactsAdapter adapter, Contact contact,
                                        ThemedRelativeLayout layout, ThemedImageView message,
                                        ThemedImageView call, ThemedImageView cancel,
                                        Runnable callback) {
        this.adapter = adapter;
        this.contact = contact;
        this.layout = layout;
        this.message = message;
        this.call = call;
        this.cancel = cancel;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // The inner listener is rebuilt from the stored fields on every click and run with the
        // same view, so nothing is kept between clicks.
        ContactsAdapter.sendMessage(this.adapter, this.contact, this.layout, this.message, this.call, this.cancel, this.callback).onClick(view);
    }
}
