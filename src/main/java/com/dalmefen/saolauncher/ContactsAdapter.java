/*
 * Renders the contact and folder rows of a side list and, for the selected contact, slides in an
 * overlay with call, message and cancel buttons. loadOverlay marks a position and refreshes;
 * getView then builds that row fresh, wraps it with the overlay in a FrameLayout and animates the
 * overlay in, while every other row gets a faded background. Each button plays a sound at once,
 * shows its pressed state, and after 300 ms runs its action and clears the selection, which
 * redraws the list without the overlay.
 */
package com.dalmefen.saolauncher;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.klinker.android.send_message.Message;
import com.klinker.android.send_message.Settings;
import com.klinker.android.send_message.Transaction;
import com.klinker.android.send_message.Utils;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.dalmefen.engine.theme.Theme;
import com.dalmefen.engine.theme.ThemedImageView;
import com.dalmefen.engine.theme.ThemedLinearLayout;
import com.dalmefen.engine.theme.ThemedRelativeLayout;
import com.dalmefen.engine.theme.ThemedTextView;
import com.dalmefen.saolauncher.orb.FriendsOrb;
import com.dalmefen.saolauncher.smsextension2.SMSUtils;
import com.dalmefen.saolauncher.view.SAODialog;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends SAOAdapter<Contact> {
	private final SoundPoolPlayer soundPlayer;
	private FriendsOrb mContactsOrb;
	/**
	 * Send settings for the messaging library's Transaction, used when this app sends the SMS
	 * itself.
	 */
	private Settings mSettings;

	public ContactsAdapter(Context context) {
		this(context, null, new ArrayList<Contact>(), new SoundPoolPlayer(context), MainActivity.Side.Left, null);
	}

	public ContactsAdapter(Context context, ListView listView,
			List<Contact> values, SoundPoolPlayer soundPlayer, MainActivity.Side side,
			FriendsOrb contactsOrb) {
		super(context, listView, values, side);
		this.soundPlayer = soundPlayer;
		mContactsOrb = contactsOrb;
		mSettings = new Settings(getContext());
	}

	/**
	 * Rows on the right-hand list are mirrored and the icon's margins swapped so its spacing
	 * follows the flip, e.g. left 8 and right 0 become left 0 and right 8.
	 */
	private void reverse(View v) {
		if (side.equals(MainActivity.Side.Right)) {
			UIUtil.reverseLayout((ViewGroup) v);
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.findViewById(R.id.image1).getLayoutParams();
			int left = p.leftMargin;
			int right = p.rightMargin;
			p.leftMargin = right;
			p.rightMargin = left;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A recycled view that is not a plain row is a FrameLayout built for a selected row below;
		// it cannot be reused, so a fresh row is inflated and mirrored.
		if (convertView != null && !(convertView instanceof ThemedLinearLayout)) {
			convertView = vi.inflate(R.layout.view_list_item_menu, null);
			reverse(convertView);
		}

		View v = convertView;
		if (v == null) {
			convertView = vi.inflate(R.layout.view_list_item_menu, null);
			v = convertView;
			reverse(v);
		}

		ThemedLinearLayout layout = (ThemedLinearLayout) v;
		final Contact o = getItem(position);

		ThemedTextView textView = (ThemedTextView) v.findViewById(R.id.text1);
		// A recycled row may still carry text, selected colours or a shadow from another item, so
		// these are reset before styling.
		textView.setText(null);

		layout.setBackground(Theme.get(R.drawable.menu_item_background));
		textView.setTextColor(Theme.get(R.color.item_title));
		textView.setShadowLayer(0, 0, 0, Color.BLACK);
		if (o != null) {
			// Apply faded background
			if (selectedItem != -1)
				layout.setBackground(Theme.get(R.drawable.menu_item_background_faded));

			// Apply overlay on item
			if (selectedItem == position && !"folder".equals(o.getTag())) {
				// The selected row is built from a fresh inflation, leaving convertView aside,
				// because it is placed inside a new FrameLayout together with the overlay.
				v = vi.inflate(R.layout.view_list_item_menu, null);
				reverse(v);

				// Apply layout
				textView = (ThemedTextView) v.findViewById(R.id.text1);
				textView.setTextColor(Theme.get(R.color.item_title_selected));
				textView.setShadowLayer(1, -1, -1, 0x60000000);
				layout = (ThemedLinearLayout) v;
				layout.setBackground(Theme.get(R.drawable.rectangles_on));

				// Apply overlay
				final ThemedRelativeLayout overlay = (ThemedRelativeLayout) vi.inflate(
						R.layout.view_list_item_overlay, null);
				final ThemedImageView call = (ThemedImageView) overlay.findViewById(R.id.call);
				final ThemedImageView message = (ThemedImageView) overlay.findViewById(R.id.message);
				final ThemedImageView cancel = (ThemedImageView) overlay.findViewById(R.id.cancel);

				// Clearing the selection and refreshing makes getView rebuild every row without
				// overlay or fading.
				final Runnable dismiss = new Runnable() {
					@Override
					public void run() {
						selectedItem = -1;
						notifyDataSetChanged();
					}
				};

				// Hidden when there is no number, since the click dials get(0).
				if (o.getPhoneNumbers().isEmpty()) {
					call.setVisibility(View.GONE);
				}
				call.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SAOSettings.contactOpened(getContext(), o.getId());
						overlay.setBackground(Theme
								.get(R.drawable.overlay_background_selected));
						call.setImageDrawable(Theme
								.get(R.drawable.phone_pressed));
						message.setVisibility(View.INVISIBLE);
						cancel.setVisibility(View.INVISIBLE);
						// The action waits 300 ms so the pressed state is seen; the first number
						// is dialled, which is the primary one when the contact came from
						// queryContacts.
						overlay.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(Intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:"
										+ o.getPhoneNumbers().get(0)));
								try {
									getContext().startActivity(intent);
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								}
								dismiss.run();
							}
						}, 300L);
						soundPlayer.playShortResource(R.raw.confirm);
					}
				});

				// Hidden only when there is neither a number nor an email to use.
				if (o.getEmails().isEmpty() && o.getPhoneNumbers().isEmpty()) {
					message.setVisibility(View.GONE);
				}
				message.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SAOSettings.contactOpened(getContext(), o.getId());
						overlay.setBackground(Theme
								.get(R.drawable.overlay_background_selected));
						message.setImageDrawable(Theme
								.get(R.drawable.message_pressed));
						call.setVisibility(View.INVISIBLE);
						cancel.setVisibility(View.INVISIBLE);
						overlay.postDelayed(new Runnable() {
							@Override
							public void run() {
								// As the default SMS app with a number, a compose dialog sends the
								// text itself; as the default SMS app without a number, or
								// otherwise whenever an email exists, a mailto intent opens; only
								// when this is not the default SMS app and there is no email is an
								// smsto intent used. A contact with both, while another app is the
								// default, gets an email.
								if (SAOSettings.isDefaultSMSApp(getContext())) {
									if (!o.getPhoneNumbers().isEmpty()) {
										final SAODialog d = new SAODialog(getContext());
										d.setTitle(o.getName());
										d.setMessageEditable(true);
										d.setPositiveButton(R.string.popup_send, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// The number is cleaned before sending and the
												// message is filed under the thread for that number,
												// created if none exists.
												String number = SMSUtils.cleanNumber(o.getPhoneNumbers().get(0));
												Transaction sendTransaction = new Transaction(getContext(), mSettings);
												Message message = new Message(d.getMessage(),
														number);
												message.setType(0);
												sendTransaction
														.sendNewMessage(
																message,
																Utils.getOrCreateThreadId(
																		getContext(),
																		number));
											}
										});
										d.setNegativeButton(R.string.popup_cancel, null);
										d.show();
									} else if (!o.getEmails().isEmpty() && o.getEmails().get(0) != null) {
										Intent intent = new Intent(Intent.ACTION_SENDTO,
												Uri.fromParts("mailto", o.getEmails().get(0), null));
										try {
											getContext().startActivity(intent);
										} catch (ActivityNotFoundException e) {
											e.printStackTrace();
										}
									}
								} else if (!o.getEmails().isEmpty() && o.getEmails().get(0) != null) {
									Intent intent = new Intent(Intent.ACTION_SENDTO,
											Uri.fromParts("mailto", o.getEmails().get(0), null));
									try {
										getContext().startActivity(intent);
									} catch (ActivityNotFoundException e) {
										e.printStackTrace();
									}
								} else if (!o.getPhoneNumbers().isEmpty()
										&& o.getPhoneNumbers().get(0) != null) {
									Intent defineIntent = new Intent(
											Intent.ACTION_VIEW);
									try {
										defineIntent.setData(Uri.parse("smsto:"
												+ o.getPhoneNumbers().get(0)));
									} catch (NullPointerException e) {
										e.printStackTrace();
									}
									try {
										getContext().startActivity(
												defineIntent);
									} catch (ActivityNotFoundException e) {
										e.printStackTrace();
									}
								}

								dismiss.run();
							}
						}, 300L);
						soundPlayer.playShortResource(R.raw.confirm);
					}
				});

				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						overlay.setBackground(Theme
								.get(R.drawable.overlay_background_selected));
						cancel.setImageDrawable(Theme
								.get(R.drawable.cancel_pressed));
						message.setVisibility(View.INVISIBLE);
						call.setVisibility(View.INVISIBLE);
						// Cancel only shows its pressed state and clears the selection after the
						// same 300 ms delay.
						overlay.postDelayed(dismiss, 300L);
						soundPlayer.playShortResource(R.raw.confirm);
					}
				});

				// The overlay is added after the row, so it draws on top of it; this frame is what
				// later arrives as convertView.
				FrameLayout frame = new FrameLayout(getContext());
				frame.addView(v);
				frame.addView(overlay);
				v = frame;

				// Runs once, after layout gives the overlay its width: the overlay is shifted
				// right by that width, out of view, then animated back by the same amount over 300
				// ms, e.g. width 400 starts at x 400 and ends at 0. The listener is removed first
				// so later layouts do not restart the slide.
				overlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					@SuppressLint("NewApi")
					public void onGlobalLayout() {
						ViewHelper.setTranslationX(overlay, overlay.getWidth());
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							overlay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							overlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
						ViewPropertyAnimator.animate(overlay).translationXBy(-overlay.getWidth()).setDuration(300L);
					}
				});
			}

			// Text is aligned to the outer edge of its list.
			textView.setGravity(Gravity.CENTER_VERTICAL | (side.equals(MainActivity.Side.Right) ? Gravity.RIGHT : Gravity.LEFT));
			ThemedImageView imageView = (ThemedImageView) v.findViewById(R.id.image1);
			imageView.setVisibility(View.GONE);
			// A selected folder gets the selected styling and pressed icon but no overlay, since
			// the overlay branch skips folders.
			if ("folder".equals(o.getTag())) {
				if (selectedItem == position) {
					layout.setBackground(Theme.get(R.drawable.rectangles_on));
					textView.setTextColor(Theme.get(R.color.item_title_selected));
					textView.setShadowLayer(1, -1, -1, 0x60000000);
					imageView.setImageDrawable(Theme.get(R.drawable.folder_pressed));
				} else {
					imageView.setImageDrawable(Theme.get(R.drawable.folder));
				}
				imageView.setVisibility(View.VISIBLE);
				// Placeholder names are folder keys, so "folder_Work" is shown as "Work".
				textView.setText(o.getName().substring(Contact.DEFAULT_FOLDER.length()));
			} else {
				textView.setText(o.getName());
			}
		}
		return v;
	}

	public void loadOverlay(int position) {
		selectedItem = position;
		notifyDataSetChanged();
	}

    /**
     * The selected row reports disabled so the list does not take taps on it as item clicks while
     * its overlay is shown.
     */
    @Override
    public boolean isEnabled(int position) {
        return selectedItem != position;
    }

	@Override
	public void resetListView(View bottomView, View topView, MainActivity.Side side) {
		super.resetListView(bottomView, topView, side);
		mContactsOrb.onListReset();
	}
}
