package com.dalmefen.saolauncher.orb.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A helper class for storing app icons. Icons are cached in memory and in disk.
 */
public class AppIcon {
    /**
     * The budget is 1 << 20 = 1,048,576 bytes, and sizeOf counts bitmap bytes. A 50×50 icon at 4
     * bytes per pixel is 10,000 bytes, so about 104 such icons fit before the least recently used
     * one is evicted. A drawable without a bitmap counts as 1.
     */
    private static final LruCache<String, Drawable> LOADED_DRAWABLES = new LruCache<String, Drawable>(1 << 20) {
        @Override
        protected int sizeOf(String key, Drawable value) {
            Bitmap bitmap = value instanceof BitmapDrawable ? ((BitmapDrawable) value).getBitmap() : null;
            return bitmap == null ? 1 : bitmap.getByteCount();
        }
    };

    /**
     * Returns a {@link Drawable} representing the icon of the associated package name or
     * null if no icon has been stored for it.
     */
    public static Drawable getIcon(Context context, String packageName) {
        // Lookup order is memory, then the cache directory, then the files directory, and a disk
        // hit is put back into memory. When both files exist, the cache copy wins over the
        // permanent one.
        Drawable drawable;

        // Try to load the drawable from memory cache
        drawable = loadMemCache(packageName);
        if (drawable != null) {
            return drawable;
        }

        // Try to load the drawable from disk cache
        drawable = loadDiskCache(context, packageName);
        if (drawable != null) {
            LOADED_DRAWABLES.put(packageName, drawable);
            return drawable;
        }

        // Try to load the drawable from permanent disk cache
        drawable = loadDisk(context, packageName);
        if (drawable != null) {
            LOADED_DRAWABLES.put(packageName, drawable);
            return drawable;
        }

        return null;
    }

    /**
     * Caches an icon in memory and in disk.
     */
    public static void cacheDrawable(Context context, String packageName, Drawable drawable) {
        // Store it in memory
        LOADED_DRAWABLES.put(packageName, drawable);

        // Store it in disk
        File file = getCacheFile(context, packageName);
        // The memory copy is already stored, so it stays even if the disk write fails. A drawable
        // that is not a BitmapDrawable is kept only in memory, and its ClassCastException is
        // caught below. Deleting first means that if opening the stream fails, no earlier icon
        // stays on disk.
        file.delete();
        // PNG is lossless, so the quality argument 90 has no effect.
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores an icon in memory and permanently in disk.
     */
    public static void persistDrawable(Context context, String packageName, Drawable drawable) {
        // Store it in memory
        LOADED_DRAWABLES.put(packageName, drawable);

        // Store it in disk
        File file = getPermanentFile(context, packageName);
        // drawable must be a BitmapDrawable. Otherwise the cast throws to the caller after the
        // memory put and the file deletion.
        file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all cache and files associated with the given package.
     */
    public static void clearDrawable(Context context, String packageName) {
        // All three tiers are cleared, so the next getIcon returns null until the icon is cached
        // or persisted again.
        LOADED_DRAWABLES.remove(packageName);
        getPermanentFile(context, packageName).delete();
        getCacheFile(context, packageName).delete();
    }

    /**
     * Looks in memory for a drawable. Null if it can't be found.
     */
    private static Drawable loadMemCache(String packageName) {
        return LOADED_DRAWABLES.get(packageName);
    }

    /**
     * Looks in disk cache for a drawable. Null if it can't be found.
     */
    private static Drawable loadDiskCache(Context context, String packageName) {
        File file = getCacheFile(context, packageName);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // If the file cannot be decoded, bitmap is null but a drawable is still returned, so
            // getIcon stops at this tier.
            Bitmap bitmap = BitmapFactory.decodeFile(file.toString(), options);
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return null;
    }

    /**
     * Looks in permanent disk cache for a drawable. Null if it can't be found.
     */
    private static Drawable loadDisk(Context context, String packageName) {
        File file = getPermanentFile(context, packageName);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(file.toString(), options);
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return null;
    }

    /**
     * Encodes an app's package name as a unique String and returns a file pointing to it.
     */
    private static File getCacheFile(Context context, String packageName) {
        String filename = packageName;
        try {
            // Package-name characters (letters, digits, '.', '_') pass through unchanged. UTF-8 is
            // a standard Java charset, so this exception is never thrown for it.
            filename = URLEncoder.encode(packageName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Fall back to using the non-encoded packageName.
        }
        // The system may delete files in the cache directory. getPermanentFile uses the files
        // directory, which the system keeps.
        return new File(context.getCacheDir() + File.separator + filename);
    }

    /**
     * Encodes an app's package name as a unique String and returns a file pointing to it.
     */
    private static File getPermanentFile(Context context, String packageName) {
        String filename = packageName;
        try {
            filename = URLEncoder.encode(packageName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Fall back to using the non-encoded packageName.
        }
        return new File(context.getFilesDir() + File.separator + filename);
    }
}
