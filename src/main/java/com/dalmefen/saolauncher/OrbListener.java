/*
 * Drives the launcher's orb menu from a RadioGroup: a checked radio button opens the matching orb
 * menu anchored at that button, and clearing the group closes them all. The constructor builds one
 * orb per built-in button id plus one extension orb under key -1, and each orb gets this listener.
 * After the first global layout it re-checks the initially checked id, so the opening path runs
 * once the views are laid out. Later check changes close every orb, fade the unchecked buttons,
 * move the ad and open the new orb, while scrolling opens the current one again. A flag lets a
 * second tap on the checked button clear the selection.
 */
package com.dalmefen.saolauncher;

import android.content.Context;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.RawRes;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.dalmefen.saolauncher.analytics.EasyTracker;
import com.dalmefen.saolauncher.audio.SoundPoolPlayer;
import com.dalmefen.saolauncher.orb.AppsOrb;
import com.dalmefen.saolauncher.orb.ExtensionOrb;
import com.dalmefen.saolauncher.orb.FriendsOrb;
import com.dalmefen.saolauncher.orb.MapOrb;
import com.dalmefen.saolauncher.orb.MessageOrb;
import com.dalmefen.saolauncher.orb.Orb;
import com.dalmefen.saolauncher.orb.PlayerOrb;
import com.dalmefen.saolauncher.orb.SettingsOrb;
import com.dalmefen.saolauncher.view.ExtendedRadioButton;
import com.dalmefen.saolauncher.view.SAOScrollView;
import com.dalmefen.saolauncher.view.StatefulRadioButton;

import java.util.Map;

public class OrbListener implements ViewTreeObserver.OnGlobalLayoutListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
	private static final int APP_DRAWER_ID = R.id.app_drawer;
	private static final int FRIENDS_ID = R.id.friends;
	private static final int MAP_ID = R.id.map;
	private static final int MESSAGE_ID = R.id.message;
	private static final int PLAYER_ID = R.id.player;
	private static final int SETTINGS_ID = R.id.settings;

	private final AppCompatActivity mContext;
	private final RadioGroup mRadioGroup;
	private final SoundPoolPlayer mSoundPlayer;
	private final AdView mAdView;
	private final Map<Integer, Orb> mOrbs;
	/**
	 * Checked id read at construction; onGlobalLayout applies it once, and -1 means nothing is
	 * checked.
	 */
	private int mCheckedId;
	/**
	 * Id of the last button whose orb was opened through onCheckedChanged. It starts at 0, stops
	 * the same id from being opened twice in a row, and is the id the scroll listener applies
	 * again.
	 */
	private int mCheckedRadioButtonId;
	/**
	 * True when the next tap on the already-checked button should clear the group. A checked-state
	 * change on a button resets it, and a click sets it.
	 */
	private boolean mUncheckableCheckboxHack = false;

	public OrbListener(AppCompatActivity context, SAOScrollView scrollView, RadioGroup radioGroup, SoundPoolPlayer soundPlayer, AdView adView, MainActivity.Side side) {
		mContext = context;
		mRadioGroup = radioGroup;
		mSoundPlayer = soundPlayer;
		mAdView = adView;
		mCheckedId = radioGroup.getCheckedRadioButtonId();
		// Seven entries: six built-in orbs keyed by button id, and the extension orb keyed by -1,
		// which no case in applyOrb's switch matches.
		mOrbs = new ArrayMap<>(7);
		mOrbs.put(SETTINGS_ID, new SettingsOrb(context, this, side));
		MainActivity.sendTimeAnalytics(getContext(), "Settings");
		mOrbs.put(PLAYER_ID, new PlayerOrb(context, this, side));
		MainActivity.sendTimeAnalytics(getContext(), "Player");
		mOrbs.put(FRIENDS_ID, new FriendsOrb(context, this, side));
		MainActivity.sendTimeAnalytics(getContext(), "Friends");
		mOrbs.put(MESSAGE_ID, new MessageOrb(context, this, side));
		MainActivity.sendTimeAnalytics(getContext(), "Message");
		mOrbs.put(MAP_ID, new MapOrb(context, this, side));
		MainActivity.sendTimeAnalytics(getContext(), "Map");
		mOrbs.put(APP_DRAWER_ID, new AppsOrb(context, this, side));
		MainActivity.sendTimeAnalytics(getContext(), "Apps");
		mOrbs.put(-1, new ExtensionOrb(context, this, side));
		MainActivity.sendTimeAnalytics(getContext(), "Extension");
		// Each scroll calls applyOrb again for the current selection and ignores the position, so
		// the open orb is opened again from the scrolled button.
		scrollView.setOnScrollListener(position -> applyOrb(mCheckedRadioButtonId));
	}

	@Override
	public void onGlobalLayout() {
		MainActivity.sendTimeAnalytics(getContext(), "UI Shown");
		// The listener removes itself, so later layout passes do not reset the selection.
		mRadioGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		// When a button is checked, clearing first fires onCheckedChanged with -1, which sets
		// mCheckedRadioButtonId to -1, so the following check counts as a change and opens the
		// orb.
		mRadioGroup.clearCheck();
		mRadioGroup.check(mCheckedId);
		// With a selection restored, the first tap on that button is treated as the second tap and
		// clears it.
		if (mCheckedId != -1) {
			mUncheckableCheckboxHack = true;
		}
		MainActivity.sendTimeAnalytics(getContext(), "onGlobalLayout");
	}

	@Override
	public void onClick(View view) {
		// When the tap that checked this button has already reset the flag through
		// onCheckedChanged, this branch only sets it, and the next tap on the same button clears
		// the group.
		if (view.getId() == mRadioGroup.getCheckedRadioButtonId()) {
			if (mUncheckableCheckboxHack) {
				mRadioGroup.clearCheck();
			} else {
				mUncheckableCheckboxHack = true;
			}
		} else {
			mUncheckableCheckboxHack = true;
		}
		// Every tap plays the confirm sound, whether it checks, keeps or clears a button.
		playConfirm();
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		// Any checked-state change resets the flag, so a freshly checked button needs one more tap
		// before it can be cleared.
		mUncheckableCheckboxHack = false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Consumes every touch event on the views this listener is attached to, so they get no
		// further touch handling.
		return true;
	}

	private void playConfirm() {
		playAudio(R.raw.confirm);
	}

	private void playAudio(@RawRes int id) {
		mSoundPlayer.playShortResource(id);
	}

	private Context getContext() {
		return mContext;
	}

	/**
	 * Closes all seven orbs and pauses every ExtendedRadioButton child. Other children are
	 * skipped.
	 */
	public void resetMenus() {
		for (Orb orb : mOrbs.values()) {
			orb.close();
		}
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			View view = mRadioGroup.getChildAt(i);
			if (ExtendedRadioButton.class.isAssignableFrom(view.getClass())) {
				((ExtendedRadioButton) view).onPause();
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int resource) {
		// Menus close on every change, including a repeat of the current id, before any new orb
		// opens.
		resetMenus();

		RadioButton checkedButton = (RadioButton) radioGroup.findViewById(resource);
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			View view = mRadioGroup.getChildAt(i);
			// Every child is cast to StatefulRadioButton, so the group must hold only that type.
			// With nothing checked (checkedButton null) all children are unfaded; otherwise all
			// but the checked one fade.
			if (!view.equals(checkedButton) && checkedButton != null) {
				((StatefulRadioButton) view).setFaded(true);
			} else {
				((StatefulRadioButton) view).setFaded(false);
			}
		}

		// Ad placement changes only for the first or last child; a middle selection keeps the
		// previous layout params.
		if (mAdView != null) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Keep the ad on the side opposite the first or last orb
			if (checkedButton == mRadioGroup.getChildAt(0)) {
				layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				mAdView.setLayoutParams(layoutParams);
			} else if (checkedButton == mRadioGroup.getChildAt(mRadioGroup.getChildCount() - 1)) {
				layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				mAdView.setLayoutParams(layoutParams);
			}
		}

		// A repeat of the last opened id stops here, after resetMenus and the fading have already
		// run.
		if (mCheckedRadioButtonId == resource) {
			return;
		}
		mCheckedRadioButtonId = resource;

		applyOrb(resource);
	}

	/**
	 * Opens the orb for a resource id and logs a ui_action event. Each of the six built-in ids
	 * opens its own orb with a fixed label. A checked ExtendedRadioButton also opens the extension
	 * orb (key -1), labelled with its app's package name. Any other id opens nothing.
	 */
	private void applyOrb(int resource) {
		View checkedButton = mRadioGroup.findViewById(resource);
		switch(resource) {
			case APP_DRAWER_ID:
				mOrbs.get(resource).open(checkedButton);
				EasyTracker.getInstance(getContext()).send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel("app_drawer").build());
				break;
			case FRIENDS_ID:
				mOrbs.get(resource).open(checkedButton);
				EasyTracker.getInstance(getContext()).send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel("friends").build());
				break;
			case MAP_ID:
				mOrbs.get(resource).open(checkedButton);
				EasyTracker.getInstance(getContext()).send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel("map").build());
				break;
			case MESSAGE_ID:
				mOrbs.get(resource).open(checkedButton);
				EasyTracker.getInstance(getContext()).send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel("message").build());
				break;
			case PLAYER_ID:
				mOrbs.get(resource).open(checkedButton);
				EasyTracker.getInstance(getContext()).send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel("player").build());
				break;
			case SETTINGS_ID:
				mOrbs.get(resource).open(checkedButton);
				EasyTracker.getInstance(getContext()).send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel("settings").build());
				break;
		}
		// checkedButton is null-checked before getClass(), because findViewById returns null when
		// no view has the id, as with -1.
		if (checkedButton != null && ExtendedRadioButton.class.isAssignableFrom(checkedButton.getClass())) {
			mOrbs.get(-1).open(checkedButton);
			EasyTracker.getInstance(getContext()).send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel(((ExtendedRadioButton) checkedButton).getApp().getPackageName()).build());
		}
	}
}
