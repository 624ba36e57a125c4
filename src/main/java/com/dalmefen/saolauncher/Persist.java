/*
 * Stores a Cache in the app-private file sao.data as a version int followed by whatever the cache
 * writes to an object stream. load replaces the in-memory cache only when reading succeeds, and
 * save writes the current version first. clear deletes the file but leaves the in-memory cache as
 * it is.
 */
package com.dalmefen.saolauncher;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

class Persist {
    private static final String FILE_NAME = "sao.data";
    private static final int LAST_VERSION = 1;

    private final Context mContext;
    private Cache mCache;

    Persist(Context context) {
        mContext = context;
        // Begins with a cache built without stored data, so getCache returns an object before load
        // is called or when load fails.
        mCache = new Cache(this);
    }

    public void load() {
        try (InputStream is = new BufferedInputStream(mContext.openFileInput(FILE_NAME), 8192);
             ObjectInputStream in = new ObjectInputStream(is)) {

            // Read version
            int version = in.readInt();
            // Files in a newer format are rejected, and older or equal versions are passed to
            // Cache to read; version 2 against LAST_VERSION 1 throws here.
            if (version > LAST_VERSION) {
                throw new IOException("data version " + version + "; expected " + LAST_VERSION);
            }

            // Assigned only after a full read, so any failure leaves the previous cache in place.
            mCache = new Cache(this, version, in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void save() {
        try (OutputStream os = new BufferedOutputStream(mContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE), 8192);
             ObjectOutputStream out = new ObjectOutputStream(os)) {

            // Write version
            out.writeInt(LAST_VERSION);

            // Write cache
            mCache.write(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        File file = mContext.getFileStreamPath(FILE_NAME);
        if (file.exists()) {
            file.delete();
        }
    }

    public Cache getCache() {
        return mCache;
    }

    public static boolean cacheExists(Context context) {
        File file = context.getFileStreamPath(FILE_NAME);
        return file.exists();
    }
}
