/*
 * Shows this orb's settings list and runs the chosen entry's action. open inflates the menu stub,
 * builds the entry list once, and attaches a MenuAdapter on the first open or clears a leftover
 * selection on later opens, then opens the first menu with the entry count. Each entry carries a
 * Runnable: options and store start activities, help shows a dialog, and upgrade asks MainActivity
 * to purchase. A click highlights the entry, plays the confirm sound and runs the action 200 ms
 * later.
 */
package com.dalmefen.saolauncher.orb;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.dalmefen.engine.theme.App;
import com.dalmefen.engine.theme.Theme;
import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.OrbListener;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOMenu;
import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.activity.PreferencesActivity;
import com.dalmefen.saolauncher.activity.StoreActivity;
import com.dalmefen.saolauncher.adapter.MenuAdapter;
import com.dalmefen.saolauncher.view.SAODialog;

import java.util.LinkedList;
import java.util.List;

public class SettingsOrb extends MenuOrb {
    /**
     * Built lazily on the first open and kept afterwards, so which entries appear, such as upgrade
     * and store, is decided only once.
     */
    private List<SAOMenu> mSettingsList;

    public SettingsOrb(Context context, OrbListener listener, MainActivity.Side side) {
        super(context, listener, side);
    }

    @Override
    public void open(View view) {
        enableStub(mFirstMenu, R.id.settings_menu_stub);

        View settingsMenu = mFirstMenu.findViewById(R.id.settings_menu);

        loadData();
        ListView listView = (ListView)settingsMenu.findViewById(R.id.list);
        // On the first open the adapter is attached and scrolled to the middle. On later opens,
        // any item left selected by an earlier click is reset.
        if (listView.getAdapter() == null){
            listView.setAdapter(new MenuAdapter(getContext(), listView, mSettingsList, getSide()));
            ((MenuAdapter)listView.getAdapter()).scrollToMiddle();
        } else if (((MenuAdapter)listView.getAdapter()).selectedItem != ListView.INVALID_POSITION) {
            ((MenuAdapter) listView.getAdapter()).resetListView(mFirstMenu, null, getSide());
        }

        openFirstMenu(view, settingsMenu, mSettingsList.size());
    }

    private void loadData(){
        if(mSettingsList == null){
            mSettingsList = new LinkedList<>();
            mSettingsList.add(new SAOMenu(R.string.menu_options, Theme.get(getContext(), R.drawable.small_icon_options), Theme.get(getContext(), R.drawable.options_pressed), new Runnable(){
                @Override
                public void run() {
                    Intent i = new Intent(getContext(), PreferencesActivity.class);
                    // CLEAR_TOP reuses an existing PreferencesActivity in the task by finishing
                    // any activities above it.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            }));
            mSettingsList.add(new SAOMenu(R.string.menu_help, Theme.get(getContext(), R.drawable.small_icon_help), Theme.get(getContext(), R.drawable.help_pressed), new Runnable(){
                @Override
                public void run() {
                    final SAODialog dialog = new SAODialog(getContext());
                    dialog.setTitle(R.string.app_name);
                    dialog.setMessage(R.string.help_description);
                    // Message only, with no buttons.
                    dialog.showButtons(false);

                    dialog.show();
                }
            }));
            // The upgrade entry is added only when the user is not pro at the moment the list is
            // built.
            if (!SAOSettings.isPro(getContext())){
                mSettingsList.add(new SAOMenu(R.string.menu_upgrade, Theme.get(getContext(), R.drawable.small_icon_upgrade), Theme.get(getContext(), R.drawable.update_pressed), new Runnable(){
                    @Override
                    public void run() {
                        // The cast requires the orb's context to be a MainActivity, which runs the
                        // purchase.
                        final Context context = getContext();
                        ((MainActivity) context).purchaseItem("com.dalmefen.saolauncher");
                    }
                }));
            }
            // The store entry is added only when the com.android.vending package is installed.
            if (App.doesPackageExists(getContext(), "com.android.vending")) {
                mSettingsList.add(new SAOMenu(R.string.menu_store, Theme.get(getContext(), R.drawable.small_icon_store), Theme.get(getContext(), R.drawable.store_pressed), new Runnable() {
                    @Override
                    public void run() {
                        final Context context = getContext();
                        Intent i = new Intent(context, StoreActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                }));
            }
        }
    }

    @Override
    protected void onFirstMenuItemClick(int position) {
        // Adapter positions are reduced modulo the entry count, so a position past the end wraps
        // round; for example, with 4 entries position 9 selects entry 1.
        SAOMenu item = mSettingsList.get(position % mSettingsList.size());
        if (item == null)
            return;
        View settingsMenu = mFirstMenu.findViewById(R.id.settings_menu);
        menuSelected(settingsMenu, null, (ListView) settingsMenu.findViewById(R.id.list), position);
        playConfirm();
        // The action runs 200 ms later through this thread's looper, after the selection highlight
        // and confirm sound have started.
        new Handler().postDelayed(item.getAction(), 200);
    }

    @Override
    protected void onSecondMenuItemClick(int position) {
        // No second menu for settings
    }
}
