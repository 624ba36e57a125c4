/*
 * Shows installed apps as a two-level menu: the first menu lists the default folder, a folder
 * entry opens a second menu with that folder's apps, and any other entry launches its app. The
 * constructor starts a thread that calls App.getAppFolders, and open waits for that thread before
 * calling it again to build the lists. open sets mFolders and mCurrentFolder, and
 * onFirstMenuItemClick relies on both, so open must run first. onListReset puts the folder back to
 * the default.
 */
package com.dalmefen.saolauncher.orb;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.OrbListener;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.adapter.AppAdapter;
import com.dalmefen.saolauncher.orb.app.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsOrb extends MenuOrb {
    private final Thread mBackgroundLoader;

    private String mCurrentFolder;
    private Map<String, List<App>> mFolders;

    private AppAdapter mAdapter1;
    private AppAdapter mAdapter2;

    private View mLayout1;
    private View mLayout2;
    private ListView mList1;
    private ListView mList2;

    public AppsOrb(Context context,  OrbListener orbListener, MainActivity.Side side) {
        super(context, orbListener, side);
        // Starts loading app folders at construction, so the work has begun before the orb is
        // first opened.
        mBackgroundLoader = new Thread(() -> App.getAppFolders(getContext()));
        mBackgroundLoader.start();
    }

    @Override
    public void open(View v) {
        try {
            // Blocks until the background call ends; if interrupted, it restores the interrupt
            // flag and builds the menu anyway.
            mBackgroundLoader.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        enableStub(mFirstMenu, R.id.app_drawer_menu_stub);
        mLayout1 = mFirstMenu.findViewById(R.id.app_drawer_menu);

        mCurrentFolder = App.DEFAULT_FOLDER;
        mFolders = App.getAppFolders(getContext());
        List<App> apps = mFolders.get(mCurrentFolder);
        mList1 = mLayout1.findViewById(R.id.list);
        // The list keeps its adapter across opens, so later opens only swap in new data; mAdapter1
        // is assigned together with the list's adapter, and the scroll to the middle happens only
        // on first creation.
        if (mList1.getAdapter() != null) {
            mAdapter1.updateData(apps);
        } else {
            mAdapter1 = new AppAdapter(getContext(), mList1, apps, getSide(), this);
            mList1.setAdapter(mAdapter1);
            mAdapter1.scrollToMiddle();
        }

        openFirstMenu(v, mLayout1, apps.size());
    }

    @Override
    protected void onFirstMenuItemClick(int position) {
        enableStub(mSecondMenu, R.id.apps_menu2_stub);
        mLayout2 = mSecondMenu.findViewById(R.id.apps_menu2);

        final App app = mAdapter1.getItem(position);
        // Folder entries are marked by tag, and a folder entry's name is the key of its contents
        // in mFolders.
        if (TAG_FOLDER.equals(app.getTag())){
            mCurrentFolder = app.getName();
            // The second menu gets its own copy of the folder's list, while the first menu is
            // handed the map's list directly.
            List<App> apps = new ArrayList<>(mFolders.get(mCurrentFolder));
            mList2 = mLayout2.findViewById(R.id.list);
            if (mList2.getAdapter() != null) {
                mAdapter2.updateData(apps);
            } else {
                mAdapter2 = new AppAdapter(getContext(), mList2, apps, getSide(), this);
                mList2.setAdapter(mAdapter2);
                mAdapter2.scrollToMiddle();
            }

            openSecondMenu(mLayout2, position, apps.size());
        } else {
            // Marks the tapped row as selected in the first menu before the app is launched.
            menuSelected(mLayout1, null, mList1, position);
            openApp(app);
        }
    }

    @Override
    protected void onSecondMenuItemClick(int position) {
        final App app = mAdapter2.getItem(position);
        menuSelected(mLayout2, null, mList2, position);
        openApp(app);
    }

    private void openApp(App app) {
        Intent intent = app.getIntent(getContext());
        startActivity(intent);
        // Records the launched package in settings after the activity start is requested.
        SAOSettings.appOpened(getContext(), app.getPackageName());
        playConfirm();
    }

    @Override
    public void onListReset() {
        super.onListReset();
        // Ensures the next open starts from the default folder again.
        mCurrentFolder = App.DEFAULT_FOLDER;
    }
}
