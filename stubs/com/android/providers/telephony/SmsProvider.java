/*
 * Stands in for the device's SMS provider (the telephony provider's SmsProvider and MmsSmsProvider,
 * which keep texts and threads in mmssms.db). Serves content://sms (all, inbox, sent, outbox, one
 * message by id) and, under content://mms-sms, threadID (finds or makes the thread of a recipient) and
 * conversations (the threads table). Tests register it with
 * Robolectric.setupContentProvider(SmsProvider.class, "sms;mms-sms").
 */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmsProvider extends ContentProvider {
    private static final int SMS_ALL = 0;
    private static final int SMS_INBOX = 1;
    private static final int SMS_SENT = 2;
    private static final int SMS_OUTBOX = 4;
    private static final int SMS_ID = 10;
    private static final int THREAD_ID = 20;
    private static final int CONVERSATIONS = 21;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("sms", null, SMS_ALL);
        MATCHER.addURI("sms", "inbox", SMS_INBOX);
        MATCHER.addURI("sms", "sent", SMS_SENT);
        MATCHER.addURI("sms", "outbox", SMS_OUTBOX);
        MATCHER.addURI("sms", "#", SMS_ID);
        MATCHER.addURI("mms-sms", "threadID", THREAD_ID);
        MATCHER.addURI("mms-sms", "conversations", CONVERSATIONS);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "mmssms.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person INTEGER,"
                        + " date INTEGER, date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                        + " status INTEGER DEFAULT -1, type INTEGER, subject TEXT, body TEXT, service_center TEXT)");
                db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY, date INTEGER DEFAULT 0, message_count INTEGER DEFAULT 0,"
                        + " recipient_ids TEXT, snippet TEXT, read INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int match = MATCHER.match(uri);
        Cursor cursor;
        switch (match) {
            case THREAD_ID:
                MatrixCursor ids = new MatrixCursor(new String[]{"_id"});
                ids.addRow(new Object[]{getOrCreateThreadId(db, uri.getQueryParameters("recipient"))});
                return ids;
            case CONVERSATIONS:
                cursor = db.query("threads", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case UriMatcher.NO_MATCH:
                throw new IllegalArgumentException("Unknown URI " + uri);
            default:
                cursor = db.query("sms", projection, where(uri, match, selection), selectionArgs, null, null, sortOrder);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != SMS_ALL && match != SMS_INBOX && match != SMS_SENT && match != SMS_OUTBOX) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        // Any caller can write here, while the device's provider keeps SMS writes only from the
        // default SMS app.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        if (match != SMS_ALL) {
            row.put("type", match);
        }
        if (!row.containsKey("date")) {
            row.put("date", System.currentTimeMillis());
        }
        Long threadId = row.getAsLong("thread_id");
        if ((threadId == null || threadId <= 0) && row.getAsString("address") != null) {
            row.put("thread_id", getOrCreateThreadId(db, Collections.singletonList(row.getAsString("address"))));
        }
        long id = db.insert("sms", null, row);
        updateThreads(db);
        Uri inserted = ContentUris.withAppendedId(Uri.parse("content://sms"), id);
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = db.update("sms", values, where(uri, MATCHER.match(uri), selection), selectionArgs);
        updateThreads(db);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = db.delete("sms", where(uri, MATCHER.match(uri), selection), selectionArgs);
        updateThreads(db);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where the device's provider returns the MIME type of SMS rows
        // or lists.
        return null;
    }

    private static String where(Uri uri, int match, String selection) {
        String where = null;
        if (match == SMS_ID) {
            where = "_id=" + ContentUris.parseId(uri);
        } else if (match != SMS_ALL) {
            where = "type=" + match;
        }
        if (TextUtils.isEmpty(selection)) return where;
        return where == null ? selection : where + " AND (" + selection + ")";
    }

    // Threads are keyed by their sorted canonical address ids, as on the device
    private static long getOrCreateThreadId(SQLiteDatabase db, List<String> recipients) {
        List<Long> ids = new ArrayList<>();
        for (String address : recipients) {
            // Addresses are matched as exact strings, so "+15551234" and "5551234" get two threads
            // here; the device's provider treats equal phone numbers in different forms as one
            // address.
            ids.add(findOrInsert(db, "canonical_addresses", "address", address));
        }
        Collections.sort(ids);
        return findOrInsert(db, "threads", "recipient_ids", TextUtils.join(" ", ids));
    }

    private static long findOrInsert(SQLiteDatabase db, String table, String column, String value) {
        try (Cursor cursor = db.query(table, new String[]{"_id"}, column + "=?", new String[]{value}, null, null, null)) {
            if (cursor.moveToFirst()) return cursor.getLong(0);
        }
        ContentValues values = new ContentValues();
        values.put(column, value);
        return db.insert(table, null, values);
    }

    // What the device's triggers keep up to date
    private static void updateThreads(SQLiteDatabase db) {
        db.execSQL("UPDATE threads SET"
                + " message_count=(SELECT COUNT(*) FROM sms WHERE thread_id=threads._id),"
                + " date=COALESCE((SELECT MAX(date) FROM sms WHERE thread_id=threads._id), date),"
                + " snippet=(SELECT body FROM sms WHERE thread_id=threads._id ORDER BY date DESC LIMIT 1),"
                + " read=(SELECT COUNT(*) FROM sms WHERE thread_id=threads._id AND read=0)=0");
    }
}
