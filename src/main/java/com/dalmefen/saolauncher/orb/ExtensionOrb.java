/*
 * Opens an extension tied to the tapped ExtendedRadioButton. On a button's first open its view is
 * themed, sized to fill, added to the first menu and cached by button; later opens just make the
 * cached view visible. Each open then passes the orb's centre to the button and resumes it. Any
 * failure is logged and reported in a toast naming the extension's app.
 */
package com.dalmefen.saolauncher.orb;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalmefen.engine.extension.Extension;
import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.OrbListener;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.view.ExtendedRadioButton;

import java.util.HashMap;
import java.util.Map;

public class ExtensionOrb extends Orb {
    private final Map<View, View> mExtensions;

    public ExtensionOrb(Context context, OrbListener orbListener, MainActivity.Side side) {
        super(context, orbListener, side);
        // Initial capacity is the number of extension apps, one cached view per button.
        mExtensions = new HashMap<>(Extension.getApps(getContext()).size());
    }

    @Override
    public void open(View view) {
        ExtendedRadioButton button = (ExtendedRadioButton) view;
        try {
            if (mExtensions.containsKey(button)) {
                mExtensions.get(button).setVisibility(View.VISIBLE);
            } else {
                button.setTheme(SAOSettings.getTheme(getContext()));
                button.setSide(getSide().name());
                View v = button.getView();
                v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                mFirstMenu.addView(v);
                mExtensions.put(button, v);
            }
            // Half the ball size is added to each coordinate, e.g. a position of (100, 200) with a
            // ball size of 60 gives (130, 230).
            int[] pos = getViewPosition(view);
            pos[0] += getBallSize() / 2;
            pos[1] += getBallSize() / 2;
            button.setButtonPos(pos);
            button.onResume();

            // Re-apply the extension view's own layout params
            View extensionView = mExtensions.get(button);
            extensionView.setLayoutParams(extensionView.getLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), getContext().getString(R.string.error_extension_orb, button.getApp().getName()), Toast.LENGTH_LONG).show();
        }
    }
}
