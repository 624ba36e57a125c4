package com.dalmefen.saolauncher.adapter;

import android.view.View;

import com.dalmefen.engine.theme.ThemedImageView;
import com.dalmefen.engine.theme.ThemedRelativeLayout;
import com.dalmefen.saolauncher.orb.friends.Contact;

public final class ContactsAdapterClickListener implements View.OnClickListener {
    private final ContactsAdapter adapter;
    private final Contact contact;
    private final ThemedRelativeLayout layout;
    private final ThemedImageView firstImage;
    private final ThemedImageView secondImage;
    private final ThemedImageView thirdImage;
    private final Runnable callback;

    public ContactsAdapterClickListener(ContactsAdapter adapter, Contact contact,
                                        ThemedRelativeLayout layout, ThemedImageView firstImage,
                                        ThemedImageView secondImage, ThemedImageView thirdImage,
                                        Runnable callback) {
        this.adapter = adapter;
        this.contact = contact;
        this.layout = layout;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.thirdImage = thirdImage;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        ContactsAdapter.sendMessage(this.adapter, this.contact, this.layout, this.firstImage, this.secondImage, this.thirdImage, this.callback).onClick(view);
    }
}
