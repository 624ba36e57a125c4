/*
 * Builds the orb column that a swipe on the HUD opens. onCreate records a start time for load-time
 * analytics and applies the saved theme before inflating the layout. It then either removes the ad
 * or loads it, depending on the pro setting, and fills the radio group with the enabled orbs in
 * the saved order. For the right side the layouts are mirrored. A single OrbListener is attached
 * to the group, to each button and to the group's layout pass, and then the HUD is started.
 */
package com.dalmefen.saolauncher;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.vending.billing.util.PurchaseActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.dalmefen.engine.extension.App;
import com.dalmefen.engine.extension.Extension;
import com.dalmefen.engine.theme.Theme;
import com.dalmefen.saolauncher.analytics.EasyTracker;
import com.dalmefen.saolauncher.audio.SoundPoolPlayer;
import com.dalmefen.saolauncher.util.UIUtil;
import com.dalmefen.saolauncher.view.ExtendedRadioButton;
import com.dalmefen.saolauncher.view.SAOScrollView;

import java.util.HashMap;
import java.util.Map;

// The orb column that a swipe on the HUD opens
public class MainActivity extends PurchaseActivity {
	public enum Side {
		Left, Right
	}

	/**
	 * Uptime in milliseconds at the latest onCreate. It is static, so a newly created activity
	 * resets the base that sendTimeAnalytics measures from.
	 */
	private static long sStartTime;

	// Sends how long since the activity was created it took to reach this point
	public static void sendTimeAnalytics(Context context, String label) {
		EasyTracker.getInstance(context).send(new HitBuilders.TimingBuilder("load_time", label,
				SystemClock.uptimeMillis() - sStartTime).build());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Taken before anything else, so the timing also covers super.onCreate and inflation.
		sStartTime = SystemClock.uptimeMillis();
		super.onCreate(savedInstanceState);
		// Set before setContentView, so anything resolved through Theme while the layout inflates
		// uses the saved theme.
		Theme.setPackageName(SAOSettings.getTheme(this));
		setContentView(R.layout.activity_main);

		// The widget keeps the screen on while it is shown
		if (getIntent().getBooleanExtra("stay_awake", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Only the exact string "Right" gives the right side. A missing extra or any other value
		// gives the left side.
		Side side = Side.Right.name().equals(getIntent().getStringExtra("side")) ? Side.Right : Side.Left;

		SAOScrollView scrollView = findViewById(R.id.orb_scroll);
		RadioGroup radioGroup = findViewById(R.id.orbs);
		AdView adView = findViewById(R.id.ad_view);
		// Pro users get no ad: the view is taken out of the layout and null is passed on to
		// OrbListener in its place.
		if (SAOSettings.isPro(this)) {
			((ViewGroup) adView.getParent()).removeView(adView);
			adView = null;
		} else {
			adView.loadAd(new AdRequest.Builder().build());
		}

		// Orbs are placed before the layouts are mirrored and before listeners are attached, so
		// the loop below reaches the final buttons.
		addOrbs(radioGroup);

		if (side.equals(Side.Right)) {
			UIUtil.reverseLayout(findViewById(R.id.main));
			UIUtil.reverseLayout(findViewById(R.id.menu));
			UIUtil.reverseLayout(findViewById(R.id.menu2));
		}

		OrbListener orbListener = new OrbListener(this, scrollView, radioGroup, SoundPoolPlayer.getDefault(this), adView, side);
		radioGroup.setOnCheckedChangeListener(orbListener);
		// Every child is cast to RadioButton, so after addOrbs the group must hold only radio
		// buttons.
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			RadioButton button = (RadioButton) radioGroup.getChildAt(i);
			button.setOnClickListener(orbListener);
			button.setOnCheckedChangeListener(orbListener);
		}
		radioGroup.getViewTreeObserver().addOnGlobalLayoutListener(orbListener);

		HUD.start(this);
		SAOSettings.addRingtone(this);
	}

	// Puts the enabled orbs in the user's order, with a button for each extension orb
	private void addOrbs(RadioGroup radioGroup) {
		Map<String, View> buttons = new HashMap<>();
		buttons.put(Orbs.SETTINGS, radioGroup.findViewById(R.id.settings));
		buttons.put(Orbs.PLAYER, radioGroup.findViewById(R.id.player));
		buttons.put(Orbs.FRIENDS, radioGroup.findViewById(R.id.friends));
		buttons.put(Orbs.MESSAGES, radioGroup.findViewById(R.id.message));
		buttons.put(Orbs.MAP, radioGroup.findViewById(R.id.map));
		buttons.put(Orbs.APPS, radioGroup.findViewById(R.id.app_drawer));

		// Extension buttons copy the layout params of the first inflated child. This must run
		// before removeAllViews, and the inflated group needs at least one child.
		RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) radioGroup.getChildAt(0).getLayoutParams();
		for (App app : Extension.getApps(this)) {
			ExtendedRadioButton button = new ExtendedRadioButton(this, app);
			button.setId(View.generateViewId());
			button.setLayoutParams(new RadioGroup.LayoutParams(params));
			// An extension's button is found below only if an orb's key equals this package name.
			buttons.put(app.getPackageName(), button);
		}

		// Clears the inflated order. Only buttons whose orb is listed by Orbs.getOrbs, present in
		// the map and enabled are added back.
		radioGroup.removeAllViews();
		for (Orbs orb : Orbs.getOrbs(this)) {
			View button = buttons.get(orb.key);
			// Example: if the order is MAP, an extension, SETTINGS and MAP is disabled, the group
			// ends up holding the extension's button followed by settings.
			if (button != null && SAOSettings.isOrbEnabled(this, orb.key)) {
				radioGroup.addView(button);
			}
		}
	}
}
