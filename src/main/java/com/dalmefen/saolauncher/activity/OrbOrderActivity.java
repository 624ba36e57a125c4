/*
 * Shows the orbs in a ListView built in code. Each row has a checkbox to enable the orb and up and
 * down buttons to move it. mOrbs is the in-memory order that the adapter and move share, and every
 * change is written straight to SAOSettings. Enabling an orb whose permissions are not all held
 * requests them, and the result of that request only refreshes the list.
 */
package com.dalmefen.saolauncher.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dalmefen.saolauncher.Orbs;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.service.weather.PermissionUtils;

import java.util.List;

/**
 * Lets the user enable, disable and reorder the orbs
 */
public class OrbOrderActivity extends AppCompatActivity {
    /**
     * The only request this activity makes; onRequestPermissionsResult does not check the code.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1;
    private List<Orbs> mOrbs;
    private OrbAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrbs = Orbs.getOrbs(this);
        mAdapter = new OrbAdapter();
        ListView list = new ListView(this);
        // With an id set, the ListView can save and restore its scroll state.
        list.setId(R.id.list);
        list.setAdapter(mAdapter);
        setContentView(list);
    }

    private void setOrbEnabled(Orbs orb, boolean enabled) {
        // The setting is saved before the permission request, so the orb stays enabled even if the
        // user denies it.
        SAOSettings.setOrbEnabled(this, orb.key, enabled);
        String[] permissions = Orbs.getPermissionsForOrb(orb.key);
        if (enabled && !PermissionUtils.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS);
        }
    }

    private void move(int from, int to) {
        // A move past either end is ignored. For example, up on row 0 gives to = -1, and down on
        // the last row gives to = size.
        if (to < 0 || to >= mOrbs.size()) {
            return;
        }
        // Remove, then insert at the target. Moving from 1 to 2 in [A, B, C] gives [A, C, B].
        mOrbs.add(to, mOrbs.remove(from));

        // Save the whole order, so orbs without a saved place keep theirs
        for (int i = 0; i < mOrbs.size(); i++) {
            // Orders are 0-based positions in the new list.
            SAOSettings.setOrbOrder(this, mOrbs.get(i).key, i);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rows are redrawn whatever the result, because the enabled flag was already saved in
        // setOrbEnabled.
        mAdapter.notifyDataSetChanged();
    }

    private class OrbAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mOrbs.size();
        }

        @Override
        public Orbs getItem(int position) {
            return mOrbs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.view_list_item_orb_order, parent, false);
            }
            final Orbs orb = getItem(position);

            CheckBox enabled = (CheckBox) convertView.findViewById(R.id.orb_enabled);
            // The old listener is removed before setChecked, so binding a recycled row does not
            // write this state to the previous orb.
            enabled.setOnCheckedChangeListener(null);
            enabled.setText(orb.name);
            enabled.setChecked(SAOSettings.isOrbEnabled(OrbOrderActivity.this, orb.key));
            enabled.setOnCheckedChangeListener((button, isChecked) -> setOrbEnabled(orb, isChecked));

            // position is captured at bind time. notifyDataSetChanged after each move rebinds the
            // rows, so the captured positions stay current.
            convertView.findViewById(R.id.orb_up).setOnClickListener(v -> move(position, position - 1));
            convertView.findViewById(R.id.orb_down).setOnClickListener(v -> move(position, position + 1));
            return convertView;
        }
    }
}
