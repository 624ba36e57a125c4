/*
 * Shows contacts as a two-level menu: the first menu lists the default folder, a folder entry
 * opens a second menu with that folder's contacts, and tapping a contact loads an overlay through
 * the list's adapter. A long press on a contact that has no tag opens it in the system contacts
 * viewer. The constructor starts a thread that calls Contact.getContactFolders only when the
 * friends orb is enabled, and open waits for it if it exists. open sets mFolders and
 * mCurrentFolder, which onFirstMenuItemClick relies on, so open must run first.
 */
package com.dalmefen.saolauncher.orb;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.OrbListener;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.adapter.ContactsAdapter;
import com.dalmefen.saolauncher.orb.friends.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class FriendsOrb extends MenuOrb {
    /**
     * Null when the friends orb is disabled in settings, so every use must check for null first.
     */
    @Nullable
    private final Thread mBackgroundLoader;

    private String mCurrentFolder;
    private Map<String, List<Contact>> mFolders;

    private View mLayout1;
    private View mLayout2;
    private ListView mList1;
    private ListView mList2;

    /**
     * Returns a new array on each call with the contact read permission this orb needs.
     */
    public static String[] getPermissions(){
        return new String[] {
                Manifest.permission.READ_CONTACTS
        };
    }

    public FriendsOrb(Context context,  OrbListener orbListener, MainActivity.Side side) {
        super(context, orbListener, side);
        if (SAOSettings.isOrbEnabled(context, "friends")) {
            mBackgroundLoader = new Thread(() -> Contact.getContactFolders(getContext()));
            mBackgroundLoader.start();
        } else {
            mBackgroundLoader = null;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void open(View v) {
        try {
            // With the orb disabled there is no loader, and open goes straight to building the
            // menu.
            if (mBackgroundLoader != null) {
                mBackgroundLoader.join();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        enableStub(mFirstMenu, R.id.friends_menu_stub);
        mLayout1 = mFirstMenu.findViewById(R.id.friends_menu);

        mCurrentFolder = Contact.DEFAULT_FOLDER;
        mFolders = Contact.getContactFolders(getContext());
        List<Contact> contacts = mFolders.get(mCurrentFolder);
        mList1 = mLayout1.findViewById(R.id.list);
        // The adapter is created only once per list; later opens refresh its data, and the scroll
        // to the middle happens only on creation.
        if (mList1.getAdapter() == null) {
            ContactsAdapter adapter = new ContactsAdapter(getContext(), mList1, contacts, getSide(), this);
            mList1.setAdapter(adapter);
            adapter.scrollToMiddle();
        } else {
            ((ContactsAdapter) mList1.getAdapter()).updateData(contacts);
        }
        // Set again on every open, replacing the previous listener. Only entries with a null tag,
        // meaning contacts rather than folders, open the contact at the contacts URI plus its id;
        // returning false leaves long presses on folders unhandled.
        mList1.setOnItemLongClickListener((adapterView, view, i, l) -> {
            Contact contact = ((ContactsAdapter) mList1.getAdapter()).getItem(i);
            if (contact != null && contact.getTag() == null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contact.getId());
                intent.setData(uri);
                startActivity(intent);
                return true;
            }
            return false;
        });

        openFirstMenu(v, mLayout1, contacts.size());
    }

    @Override
    protected void onFirstMenuItemClick(int position) {
        // The position is reduced modulo the folder's size, e.g. position 12 in a folder of 5
        // contacts picks index 2; the entry is read from mFolders rather than the adapter.
        final Contact contact = mFolders.get(mCurrentFolder).get(position % mFolders.get(mCurrentFolder).size());
        if (TAG_FOLDER.equals(contact.getTag())) {
            enableStub(mSecondMenu, R.id.friends_menu2_stub);
            mLayout2 = mSecondMenu.findViewById(R.id.friends_menu2);

            mCurrentFolder = contact.getName();
            // The second menu gets its own copy of the folder's list, while the first menu is
            // handed the map's list directly.
            List<Contact> contacts = new ArrayList<>(mFolders.get(mCurrentFolder));
            mList2 = mLayout2.findViewById(R.id.list);
            if (mList2.getAdapter() == null) {
                ContactsAdapter adapter = new ContactsAdapter(getContext(), mList2, contacts, getSide(), this);
                mList2.setAdapter(adapter);
                adapter.scrollToMiddle();
            } else {
                ((ContactsAdapter) mList2.getAdapter()).updateData(contacts);
            }

            openSecondMenu(mLayout2, position, contacts.size());

            // Same long-press rule as the first list, set after the second menu has opened.
            mList2.setOnItemLongClickListener((adapterView, view, i, l) -> {
                Contact contact2 = ((ContactsAdapter) mList2.getAdapter()).getItem(i);
                if (contact2 != null && contact2.getTag() == null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contact2.getId());
                    intent.setData(uri);
                    startActivity(intent);
                    return true;
                }
                return false;
            });
        } else {
            // A contact in the first menu opens its overlay from the first list at the tapped
            // position.
            openContact(mList1, position);
        }
    }

    @Override
    protected void onSecondMenuItemClick(int position) {
        openContact(mList2, position);
    }

    private void openContact(ListView list, int position) {
        ((ContactsAdapter) list.getAdapter()).loadOverlay(position);
        playConfirm();
    }

    @Override
    public void onListReset() {
        super.onListReset();
        // Ensures the next open starts from the default folder again.
        mCurrentFolder = Contact.DEFAULT_FOLDER;
    }
}
