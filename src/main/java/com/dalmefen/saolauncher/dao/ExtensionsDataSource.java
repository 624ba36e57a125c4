/*
 * Keeps a local SQLite table of store extensions, one row per app, holding its name, package,
 * price and image URL. Callers must call open before createApps, deleteApps or getApps, which all
 * use the database it opens, and call close afterwards. A version bump drops the table and creates
 * it again, so cached rows are lost rather than migrated. getApps returns rows in _id order, which
 * is the order they were inserted.
 */
package com.dalmefen.saolauncher.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalmefen.saolauncher.orb.app.App;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite cache of the extensions listed in the store
 */
public class ExtensionsDataSource {
    private static final String DATABASE_NAME = "extensions.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_APPS = "apps";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_PACKAGE_NAME = "package_name";
    private static final String COLUMN_PRICE = "price";
    private static final String COLUMN_IMAGE_URL = "image_url";
    /**
     * _id is left out because it is used only for ordering. getApps reads the columns by their
     * position here: 0 name, 1 package, 2 price, 3 image URL.
     */
    private static final String[] ALL_COLUMNS = { COLUMN_NAME, COLUMN_PACKAGE_NAME, COLUMN_PRICE, COLUMN_IMAGE_URL };

    private final SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDatabase;

    public ExtensionsDataSource(Context context) {
        // The helper keeps the application context, not the caller's.
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_APPS + " ("
                        + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_NAME + " TEXT NOT NULL, "
                        + COLUMN_PACKAGE_NAME + " TEXT NOT NULL, "
                        + COLUMN_PRICE + " REAL, "
                        + COLUMN_IMAGE_URL + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPS);
                onCreate(db);
            }
        };
    }

    public void open() {
        mDatabase = mHelper.getWritableDatabase();
    }

    public void close() {
        // Closes the database that open obtained; calling open again reopens it.
        mHelper.close();
    }

    public void createApps(List<App> apps) {
        // One transaction for the whole batch. If an exception escapes part way, endTransaction
        // runs without setTransactionSuccessful, so no rows from the batch are kept.
        mDatabase.beginTransaction();
        try {
            for (App app : apps) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_NAME, app.getName());
                values.put(COLUMN_PACKAGE_NAME, app.getPackageName());
                values.put(COLUMN_PRICE, app.getPrice());
                values.put(COLUMN_IMAGE_URL, app.getImageUrl());
                // Package names are not unique in the table, so inserting the same app twice gives
                // two rows.
                mDatabase.insert(TABLE_APPS, null, values);
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    public void deleteApps() {
        // A null where clause deletes every row.
        mDatabase.delete(TABLE_APPS, null, null);
    }

    public List<App> getApps() {
        List<App> apps = new ArrayList<>();
        try (Cursor cursor = mDatabase.query(TABLE_APPS, ALL_COLUMNS, null, null, null, null, COLUMN_ID)) {
            while (cursor.moveToNext()) {
                App app = new App(cursor.getString(0), cursor.getString(1));
                // A NULL price reads back as 0.
                app.setPrice(cursor.getFloat(2));
                app.setImageUrl(cursor.getString(3));
                apps.add(app);
            }
        }
        return apps;
    }
}
