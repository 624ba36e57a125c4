/*
 * Base for ArrayAdapters whose rows show images from the web. Subclasses create and fill rows, and
 * call grabImage to show a picture. Images are kept in an LRU cache of up to 50 entries, keyed by
 * URL. On a miss the image is fetched in a background SAOTask and shown only if the row still
 * carries that URL as its tag.
 */
package com.dalmefen.saolauncher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dalmefen.saolauncher.task.SAOTask;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * An adapter whose rows show images loaded from the web
 */
public abstract class BitmapAdapter<T> extends ArrayAdapter<T> {
    // Images already loaded, by address
    private final LruCache<String, Bitmap> mImages = new LruCache<>(50);

    public BitmapAdapter(Context context, List<T> items) {
        // Resource id 0, because getView is overridden and rows come from inflateView.
        super(context, 0, items);
    }

    public abstract View inflateView();

    public abstract void updateView(View view, T item);

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            // Only new rows are inflated; recycled rows are filled again by updateView.
            convertView = inflateView();
        }
        updateView(convertView, getItem(position));
        return convertView;
    }

    /**
     * Shows the image at the address in the row's ImageView, downloading it off the UI thread
     */
    protected void grabImage(final View view, final ImageView image, final String url) {
        // The tag records which URL the row wants now. It is set even for null, so a download for
        // an item the row showed earlier no longer matches and is not drawn.
        view.setTag(url);
        Bitmap bitmap = url == null ? null : mImages.get(url);
        // Shows the cached image, or clears the old one at once on a miss.
        image.setImageBitmap(bitmap);
        if (bitmap != null || url == null) return;

        new SAOTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... urls) {
                try (InputStream in = new URL(urls[0]).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    // Any failure gives null. That leaves the row blank and caches nothing, so the
                    // next bind tries again.
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (result == null) return;
                mImages.put(url, result);
                // The row may show another item by now
                if (url.equals(view.getTag())) {
                    image.setImageBitmap(result);
                }
            }
        }.executeAsync(url);
    }
}
