/*
 * Loads the device contacts that have phone numbers and attaches their emails and phone numbers,
 * with primary entries first. It then filters, sorts and groups them into folders using
 * per-contact settings. getContacts runs one contact query plus two sub-queries per contact.
 * getFilteredContacts keeps the contacts the settings show and memoises that list, and
 * getContactFolders groups the list by folder setting and memoises the map. Both static caches are
 * shared across calls until invalidateMemCache clears them.
 */
package com.dalmefen.saolauncher.orb.friends;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.dalmefen.saolauncher.SAOObject;
import com.dalmefen.saolauncher.SAOSettings;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Contact extends SAOObject {
    /**
     * Folder key for contacts on the main page; its list also receives one placeholder per other
     * folder.
     */
    public static final String DEFAULT_FOLDER = "folder_";

    private String name;
    /**
     * Stored by reference and not copied, so changes made through the getter or by the
     * constructor's caller affect this contact.
     */
    private final List<String> phoneNumbers;
    private final List<String> emails;
    private String id;

    /**
     * Memoised result of getFilteredContacts; an empty list is treated as absent.
     */
    private static List<Contact> MEM_CACHE;
    private static Map<String, List<Contact>> MEM_FOLDER_CACHE;

    /**
     * Gives a nameless contact with empty number and email lists and no id, which is how folder
     * placeholders are built.
     */
    public Contact() {
        this(null);
    }

    public Contact(String name) {
        this(name, new LinkedList<String>(), new LinkedList<String>(), null);
    }

    public Contact(String name, List<String> phoneNumbers, List<String> emails, String id) {
        this.name = name;
        this.phoneNumbers = phoneNumbers;
        this.emails = emails;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public List<String> getEmails() {
        return emails;
    }

    /**
     * Optional.
     */
    public String getId() {
        return id;
    }

    /**
     * Optional.
     */
    public void setId(String id) {
        this.id = id;
    }

    public static void invalidateMemCache() {
        MEM_CACHE = null;
        MEM_FOLDER_CACHE = null;
    }

    /**
     * Requests rows only for contacts flagged as having a phone number. For each contact, emails
     * and phone numbers are fetched by its id in two separate queries. Nothing is cached here, so
     * each call repeats all the queries.
     */
    public static List<Contact> getContacts(Context context) {
        final List<Contact> list = new LinkedList<>();
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(
                ContactsContract.Contacts.CONTENT_URI,
                new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
                ContactsContract.Contacts.HAS_PHONE_NUMBER,
                null,
                null);

        if (cur == null) {
            // A null cursor from the provider yields an empty list.
            return list;
        }

        // The outer cursor is closed in finally, so it is released even if a sub-query or column
        // lookup throws.
        try {
            if (cur.moveToFirst()) {
                do {
                    final String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    final String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    final List<String> emails = new LinkedList<>();
                    Cursor emailCur = cr.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            new String[]{ ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.Data.IS_PRIMARY },
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                            new String[]{ id },
                            null);
                    if (emailCur != null) {
                        if (emailCur.getCount() > 0) {
                            // A fresh cursor sits before the first row, so moveToNext visits every
                            // row, starting with the first.
                            while (emailCur.moveToNext()) {
                                boolean isPrimary = emailCur.getInt(emailCur.getColumnIndex(ContactsContract.Data.IS_PRIMARY)) != 0;
                                String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                // Primary entries are pushed to the front, so the first email is
                                // the primary one when one exists; with two primaries, the later
                                // one ends up first.
                                if (isPrimary) {
                                    emails.add(0, email);
                                } else {
                                    emails.add(email);
                                }
                            }
                        }
                        emailCur.close();
                    }

                    // Query phone number.
                    final List<String> phoneNumbers = new LinkedList<>();

                    Cursor phoneCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Data.IS_PRIMARY },
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{ id },
                            null);
                    if (phoneCur != null) {
                        if (phoneCur.getCount() > 0) {
                            while (phoneCur.moveToNext()) {
                                boolean isPrimary = phoneCur.getInt(phoneCur.getColumnIndex(ContactsContract.Data.IS_PRIMARY)) != 0;
                                String phoneNumber = phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Same ordering as for emails: a primary number moves to index 0
                                // and the others keep query order behind it.
                                if (isPrimary) {
                                    phoneNumbers.add(0, phoneNumber);
                                } else {
                                    phoneNumbers.add(phoneNumber);
                                }
                            }
                        }
                        phoneCur.close();
                    }

                    // Add a profile, as long as the contact has a visible name and phone number.
                    if (name != null && !phoneNumbers.isEmpty()) {
                        // Emails are not required, so a contact with numbers but no emails is kept
                        // with an empty email list.
                        list.add(new Contact(name, phoneNumbers, emails, id));
                    }
                } while (cur.moveToNext());
            }
        } finally {
            cur.close();
        }


        Collections.sort(list, new ContactSort(context));
        return list;
    }

    /**
     * A cached non-empty list is returned as it is. An empty one clears both caches and forces a
     * new query, so with no shown contacts every call queries again.
     */
    public static List<Contact> getFilteredContacts(Context context) {
        if (MEM_CACHE != null) {
            if (!MEM_CACHE.isEmpty()) {
                return MEM_CACHE;
            } else {
                invalidateMemCache();
            }
        }

        List<Contact> list = new LinkedList<>();

        // Append the visible contacts
        for (Contact contact : getContacts(context)) {
            // Visibility is keyed by contact id, so two contacts with the same name are shown or
            // hidden independently.
            if (SAOSettings.showContact(context, contact.getId())) {
                list.add(contact);
            }
        }

        Collections.sort(list, new ContactSort(context));
        // Later calls return this same list instance until it is invalidated, even if visibility
        // or sort settings change.
        MEM_CACHE = list;
        return MEM_CACHE;
    }

    /**
     * Contacts are grouped by their folder setting, and the default list gets one placeholder per
     * other folder prepended, in HashMap iteration order.
     */
    public static Map<String, List<Contact>> getContactFolders(Context context) {
        if (MEM_FOLDER_CACHE != null) {
            if (!MEM_FOLDER_CACHE.isEmpty()) {
                return MEM_FOLDER_CACHE;
            } else {
                // Also clears the contact list cache, so the rebuild below queries the provider
                // again.
                invalidateMemCache();
            }
        }

        List<Contact> list = getFilteredContacts(context);

        Map<String, List<Contact>> folders = new HashMap<>();
        // Seeding the default key first guarantees that the list the placeholders go into exists.
        folders.put(DEFAULT_FOLDER, new LinkedList<Contact>());
        for (Contact contact : list) {
            String folderName = SAOSettings.getContactFolder(context, contact.getId());
            if (folders.containsKey(folderName)) {
                folders.get(folderName).add(contact);
            } else {
                List<Contact> tmp = new LinkedList<>();
                tmp.add(contact);
                folders.put(folderName, tmp);
            }
        }

        // Add folders to default page
        List<Contact> defaultContacts = folders.get(DEFAULT_FOLDER);
        for (Map.Entry<String,List<Contact>> entry : folders.entrySet()) {
            if (!entry.getKey().equals(DEFAULT_FOLDER)) {
                // The placeholder has the folder name, the "folder" tag, a null id and empty
                // number and email lists.
                Contact folderHolder = new Contact();
                folderHolder.setName(entry.getKey());
                folderHolder.setTag("folder");
                defaultContacts.add(0, folderHolder);
            }
        }

        MEM_FOLDER_CACHE = folders;
        return MEM_FOLDER_CACHE;
    }

    /**
     * Folder names except the default, in map iteration order; this call may trigger a full
     * contacts query.
     */
    public static List<String> getContactFolderNames(Context context) {
        List<String> folders = new LinkedList<>();
        for (Map.Entry<String,List<Contact>> entry : getContactFolders(context).entrySet()) {
            if (!entry.getKey().equals(DEFAULT_FOLDER)) {
                folders.add(entry.getKey());
            }
        }
        return folders;
    }

    /**
     * A {@link java.util.Comparator} that compares and sorts {@link Contact} objects.
     */
    private static class ContactSort implements Comparator<Contact> {
        private final Context context;

        private static final int ALPHABETICAL = 0;
        private static final int LAST_OPENED = 1;
        private static final int MOST_USED = 2;

        private ContactSort(Context context) {
            this.context = context;
        }

        @Override
        public int compare(Contact a, Contact b) {
            // Read on every comparison: values 1 and 2 select the orderings below, and any other
            // value goes straight to name order.
            switch(SAOSettings.contactSorting(context)) {
                case LAST_OPENED:
                    // Most recently opened first
                    long bLastOpened = SAOSettings.getContactLastOpened(context, b.getId());
                    long aLastOpened = SAOSettings.getContactLastOpened(context, a.getId());
                    // The newer timestamp comes first: with a at 100 and b at 200, this returns 1
                    // and b sorts before a; equal timestamps fall through.
                    if(bLastOpened > aLastOpened) {
                        return 1;
                    } else if(bLastOpened < aLastOpened){
                        return -1;
                    } // Else fall through onto most used ordering
                // The higher open count comes first; a tie breaks to the name comparison.
                case MOST_USED:
                    // Most opened first
                    int bOpenCount = SAOSettings.getTimesContactOpened(context, b.getId());
                    int aOpenCount = SAOSettings.getTimesContactOpened(context, a.getId());
                    if(bOpenCount > aOpenCount) {
                        return 1;
                    } else if(bOpenCount < aOpenCount){
                        return -1;
                    } // Else fall back onto alphabetical ordering
                    break;
            }
            // Stays 0 when the name comparison throws, so that pair is treated as equal; otherwise
            // names compare in case-sensitive String order.
            int result = 0;
            try {
                result = a.getName().compareTo(b.getName());
            } catch (Exception e) {
                // May happen if a name is null
                e.printStackTrace();
            }
            return result;
        }
    }
}
