/*
 * Fills the list from the SQLite cache at once, then replaces it with the list from
 * ExtensionsStoreTask when that finishes; the task is cancelled in onDestroy. A tap opens the
 * package's store page, first through the market scheme and, if no activity handles that, through
 * the web page.
 */
package com.dalmefen.saolauncher.activity;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dalmefen.saolauncher.adapter.StoreAdapter;
import com.dalmefen.saolauncher.dao.ExtensionsDataSource;
import com.dalmefen.saolauncher.orb.app.App;
import com.dalmefen.saolauncher.task.ExtensionsStoreTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the extensions sold in the store; tapping one opens its store page
 */
public class StoreActivity extends ListActivity {
    private StoreAdapter mAdapter;
    private ExtensionsStoreTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the cached list first
        ExtensionsDataSource datasource = new ExtensionsDataSource(this);
        datasource.open();
        // Copied into a new ArrayList because the adapter's clear and addAll change the list it
        // holds.
        mAdapter = new StoreAdapter(this, new ArrayList<>(datasource.getApps()));
        datasource.close();
        setListAdapter(mAdapter);

        // Then the store's current list
        mTask = new ExtensionsStoreTask(this) {
            @Override
            protected void onPostExecute(List<App> apps) {
                // The cached rows are replaced as a whole, not merged with the new ones.
                mAdapter.clear();
                mAdapter.addAll(apps);
            }
        };
        mTask.executeAsync();
    }

    @Override
    protected void onDestroy() {
        mTask.cancel(true);
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        String packageName = mAdapter.getItem(position).getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
