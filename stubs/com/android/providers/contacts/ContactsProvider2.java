/*
 * Stands in for the device's contacts provider (ContactsProvider2, which keeps contacts in contacts2.db).
 * Takes raw contacts and their data rows (names, phone numbers, emails) as on the device, one contact
 * per raw contact, and serves content://com.android.contacts/contacts (with display_name and
 * has_phone_number), data, data/phones, data/emails and phone_lookup. Tests register it with
 * Robolectric.setupContentProvider(ContactsProvider2.class, ContactsContract.AUTHORITY).
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider2 extends ContentProvider {
    private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    private static final String EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;

    private static final int CONTACTS = 0;
    private static final int RAW_CONTACTS = 1;
    private static final int DATA = 2;
    private static final int PHONES = 3;
    private static final int EMAILS = 4;
    private static final int PHONE_LOOKUP = 5;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "contacts2.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, deleted INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER NOT NULL,"
                        + " mimetype TEXT NOT NULL, is_primary INTEGER DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT)");
                db.execSQL("CREATE VIEW view_data AS SELECT *, raw_contact_id AS contact_id FROM data");
                // Here display_name is null for a contact with no name row, while the device's
                // provider falls back to other data such as a phone number or email.
                db.execSQL("CREATE VIEW view_contacts AS SELECT r._id AS _id,"
                        + " (SELECT data1 FROM data WHERE raw_contact_id=r._id AND mimetype='" + NAME + "') AS display_name,"
                        + " EXISTS (SELECT 1 FROM data WHERE raw_contact_id=r._id AND mimetype='" + PHONE + "') AS has_phone_number"
                        + " FROM raw_contacts r WHERE r.deleted=0");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                cursor = db.query("view_contacts", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case DATA:
                cursor = db.query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case PHONES:
                cursor = db.query("view_data", projection, where(PHONE, selection), selectionArgs, null, null, sortOrder);
                break;
            case EMAILS:
                cursor = db.query("view_data", projection, where(EMAIL, selection), selectionArgs, null, null, sortOrder);
                break;
            case PHONE_LOOKUP:
                // This stub needs the stored number to equal the looked-up one exactly, so a
                // stored "555-1234" is not found by "5551234"; the device's provider compares
                // phone numbers loosely.
                cursor = db.query("view_contacts", projection, "_id IN (SELECT raw_contact_id FROM data WHERE mimetype=? AND data1=?)",
                        new String[]{PHONE, uri.getLastPathSegment()}, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long id;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
                if (!row.containsKey("deleted")) {
                    row.put("deleted", 0);
                }
                id = db.insertOrThrow("raw_contacts", null, row);
                break;
            case DATA:
                id = db.insertOrThrow("data", null, values);
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always throws here, while the device's provider applies updates.
        throw new UnsupportedOperationException("Cannot update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Always throws here, while the device's provider deletes rows.
        throw new UnsupportedOperationException("Cannot delete from " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where the device's provider returns each URI's MIME type.
        return null;
    }

    private static String where(String mimetype, String selection) {
        String where = "mimetype='" + mimetype + "'";
        return selection == null || selection.isEmpty() ? where : where + " AND (" + selection + ")";
    }
}
