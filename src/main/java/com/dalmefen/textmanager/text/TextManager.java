/*
 * Wraps the phone's SMS and contacts content providers: it lists conversations and their texts,
 * looks up a number's contact name, marks threads read, stores incoming texts and passes outgoing
 * ones to the send_message library's Transaction. The read methods return lambdas as Future, so
 * their provider queries run only when that Future is called, on the caller's thread. Every query
 * goes through query(), which turns a SecurityException or IllegalArgumentException into a null
 * cursor, so a missing permission gives an empty list or a nameless Contact instead of an
 * exception. TextReceiver calls receive after each delivered SMS.
 */
package com.dalmefen.textmanager.text;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.klinker.android.send_message.Message;
import com.klinker.android.send_message.Settings;
import com.klinker.android.send_message.Transaction;
import com.klinker.android.send_message.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the texts in the device's SMS provider, and sends new ones
 */
public class TextManager {
    private static final Uri THREADS_URI = Uri.parse("content://mms-sms/conversations?simple=true");

    /**
     * The application context from getInstance, so a kept TextManager never holds an Activity
     * alive; it is the only state.
     */
    private final Context mContext;

    private TextManager(Context context) {
        mContext = context;
    }

    /**
     * Builds a fresh instance on each call; since the only state is the application context, any
     * two instances behave alike.
     */
    public static TextManager getInstance(Context context) {
        return new TextManager(context.getApplicationContext());
    }

    /**
     * @return The conversations holding texts, newest first
     */
    public Future<List<Thread>> getThreads() {
        return () -> {
            List<Thread> threads = new ArrayList<>();
            // One query for the thread ids plus one per thread: 20 threads make 21 queries, each
            // loading every text of its thread only to keep the newest.
            Cursor cursor = query(THREADS_URI, new String[]{Telephony.Threads._ID}, null, null, Telephony.Threads.DATE + " DESC");
            if (cursor == null) return threads;
            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    List<Text> texts = queryTexts(id, Telephony.Sms.DATE + " DESC");
                    // Threads without any SMS row, such as MMS-only ones, are left out of the
                    // list.
                    if (!texts.isEmpty()) {
                        // Index 0 is the newest text because of the DESC order passed to
                        // queryTexts.
                        threads.add(new Thread(id, texts.get(0)));
                    }
                }
            } finally {
                cursor.close();
            }
            return threads;
        };
    }

    /**
     * @return The texts of the thread, oldest first
     */
    public Future<List<Text>> getMessages(Thread thread) {
        return () -> queryTexts(thread.getId(), Telephony.Sms.DATE + " ASC");
    }

    /**
     * @return The other person of the text's conversation
     */
    public Future<Contact> getSender(Text text) {
        // A text with no sender looks up the empty string, which lookupContact answers with a
        // Contact of "" and no name, without querying.
        return () -> lookupContact(text.getSender() != null ? text.getSender().getNumber() : "");
    }

    public void markAsRead(Thread thread) {
        markThreadAsRead(thread.getId());
    }

    /**
     * Marks every unread text of the text's thread, not only this one.
     */
    public void markAsRead(Text text) {
        markThreadAsRead(text.getThreadId());
    }

    /**
     * Hands the text on to the SMS transaction, which saves and sends it
     */
    public void send(Text text) {
        List<Contact> recipients = text.getRecipients();
        String[] addresses = new String[recipients.size()];
        for (int i = 0; i < addresses.length; i++) {
            addresses[i] = recipients.get(i).getNumber();
        }
        Settings settings = new Settings();
        // Sends from the system's default subscription, so on a dual-SIM phone the SIM is never
        // chosen per text.
        settings.setSubscriptionId(Utils.getDefaultSubscriptionId());
        Transaction transaction = new Transaction(mContext, settings);
        transaction.sendNewMessage(new Message(text.getBody(), addresses), Transaction.NO_THREAD_ID);
    }

    /**
     * Finds the name the address book has for the number
     */
    @NonNull
    Contact lookupContact(@NonNull String number) {
        // Stays null for an empty number, a failed query or no match, giving a Contact that has
        // only its number.
        String name = null;
        if (!number.isEmpty()) {
            // Encoding keeps the number a single path segment: "+1 555" becomes "%2B1%20555".
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor cursor = query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    // When several contacts share the number, the first row's name is taken.
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return new Contact(number, name);
    }

    /**
     * Stores a delivered text in the device's inbox
     */
    Text receive(String address, String body, long sentTimestamp) {
        // Finds the sender's existing conversation or makes one, so the new row joins it.
        long threadId = Telephony.Threads.getOrCreateThreadId(mContext, address);
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, address);
        values.put(Telephony.Sms.BODY, body);
        // DATE is the time of receipt on this device, DATE_SENT the sender's time carried in the
        // SMS.
        values.put(Telephony.Sms.DATE, now);
        values.put(Telephony.Sms.DATE_SENT, sentTimestamp);
        // Unread and unseen until markAsRead sets both to 1.
        values.put(Telephony.Sms.READ, 0);
        values.put(Telephony.Sms.SEEN, 0);
        values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        values.put(Telephony.Sms.THREAD_ID, threadId);
        Uri uri = mContext.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        // A null insert result gives id -1, and a Text is still returned.
        long id = uri == null ? -1 : ContentUris.parseId(uri);
        // Built from the values just stored rather than read back: the same now as DATE, a sender
        // with no looked-up name and no recipients.
        return new Text(id, threadId, body, new Contact(address, null), new ArrayList<>(), now);
    }

    private void markThreadAsRead(long threadId) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.READ, 1);
        values.put(Telephony.Sms.SEEN, 1);
        // The READ=0 condition limits the update to unread rows of the thread, so rows already
        // read are not rewritten.
        mContext.getContentResolver().update(Telephony.Sms.CONTENT_URI, values,
                Telephony.Sms.THREAD_ID + "=? AND " + Telephony.Sms.READ + "=0",
                new String[]{String.valueOf(threadId)});
    }

    private List<Text> queryTexts(long threadId, String sortOrder) {
        List<Text> texts = new ArrayList<>();
        // A null projection returns every column for Text.fromCursor; the thread id is passed as a
        // bound argument.
        Cursor cursor = query(Telephony.Sms.CONTENT_URI, null, Telephony.Sms.THREAD_ID + "=?",
                new String[]{String.valueOf(threadId)}, sortOrder);
        if (cursor == null) return texts;
        try {
            while (cursor.moveToNext()) {
                texts.add(Text.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return texts;
    }

    /**
     * Returns null instead of throwing when the caller lacks permission or the provider rejects
     * the URI; every caller here checks for null.
     */
    @Nullable
    private Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            return mContext.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
