/*
 * Builds the rows of the contacts list: each Contact becomes a themed menu item, a contact tagged
 * "folder" shows as a group header with an icon, and the non-folder row at the selected position
 * is wrapped in a FrameLayout with a call, message and cancel overlay that slides in from the
 * side. loadOverlay sets the selected position and redraws the list. Each overlay button shows its
 * pressed state, hides the other buttons and plays a confirm sound. After 300 ms it starts its
 * action and clears the selection, so the next redraw drops the overlay. sendMessage is public and
 * static, so the message handler can also be attached to overlay buttons built elsewhere.
 */
package com.dalmefen.saolauncher.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;

import com.dalmefen.engine.theme.Theme;
import com.dalmefen.engine.theme.ThemedImageView;
import com.dalmefen.engine.theme.ThemedLinearLayout;
import com.dalmefen.engine.theme.ThemedRelativeLayout;
import com.dalmefen.engine.theme.ThemedTextView;
import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.audio.SoundPoolPlayer;
import com.dalmefen.saolauncher.orb.FriendsOrb;
import com.dalmefen.saolauncher.orb.friends.Contact;
import com.dalmefen.saolauncher.util.UIUtil;
import com.dalmefen.saolauncher.view.SAODialog;
import com.dalmefen.textmanager.text.Text;
import com.dalmefen.textmanager.text.TextManager;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends SAOAdapter<Contact> {
    /**
     * Plays the confirm sound for every overlay button press.
     */
    private final SoundPoolPlayer soundPlayer;
    /**
     * Package-visible because sendMessage reads it through the adapter to send a text when this
     * app is the default SMS app.
     */
    TextManager mSMSManager;
    /**
     * Told through onListReset each time resetListView runs; the one-argument constructor leaves
     * it null.
     */
    private FriendsOrb mContactsOrb;

    /**
     * Left-side adapter with no list view, no orb and an empty list of its own.
     */
    public ContactsAdapter(Context context) {
        this(context, null, new ArrayList<>(), MainActivity.Side.Left, null);
    }

    public ContactsAdapter(Context context, ListView listView, List<Contact> objects, MainActivity.Side side, FriendsOrb contactsOrb) {
        super(context, listView, objects, side);
        soundPlayer = SoundPoolPlayer.getDefault(context);
        mContactsOrb = contactsOrb;
        mSMSManager = TextManager.getInstance(context);
    }

    /**
     * Mirrors a row for the right side: reverseLayout handles the children, and the icon's left
     * and right margins are swapped so its spacing follows, e.g. left 8 and right 0 become left 0
     * and right 8. On the left side the row stays as inflated.
     */
    private void reverse(View view) {
        if (side.equals(MainActivity.Side.Right)) {
            UIUtil.reverseLayout((ViewGroup) view);
            LinearLayout.LayoutParams iconLayout = (LinearLayout.LayoutParams) view.findViewById(R.id.image1).getLayoutParams();
            int left = iconLayout.leftMargin;
            iconLayout.leftMargin = iconLayout.rightMargin;
            iconLayout.rightMargin = left;
        }
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ThemedLinearLayout container;
        View view = convertView;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled overlay container can't be reused, so a fresh menu item is inflated instead.
        if (convertView != null && !(convertView instanceof ThemedLinearLayout)) {
            container = (ThemedLinearLayout) inflater.inflate(R.layout.view_list_item_menu, parent, false);
            reverse(container);
            view = container;
        }
        // Only newly inflated rows are mirrored; calling reverse again on a recycled row would
        // swap the icon margins back.
        if(view == null){
            container = (ThemedLinearLayout) inflater.inflate(R.layout.view_list_item_menu, parent, false);
            reverse(container);
            view = container;
        }

        ThemedLinearLayout layout = (ThemedLinearLayout) view;
        Contact item = getItem(position);
        View content = view;

        ThemedTextView text = content.findViewById(R.id.text1);
        // Text, background and colours are reset because a recycled row may still hold another
        // item's text or selected styling.
        text.setText(null);

        layout.setBackground(Theme.get(getContext(), R.drawable.menu_item_background));
        text.setTextColor(Theme.get(getContext(), R.color.item_title));
        text.setShadowLayer(0, 0, 0, 0xFF000000);
        // A null item is returned as this blank, unselected row.
        if (item == null) return view;

        // While any row is selected, every other row gets the faded background.
        if (selectedItem != -1) {
            layout.setBackground(Theme.get(getContext(), R.drawable.menu_item_background_faded));
        }

        // The selected non-folder contact gets a brand-new row, not attached to parent, because it
        // goes inside a FrameLayout with the overlay; text and layout are rebound to it so the
        // code below fills the new row.
        if (selectedItem == position && !"folder".equals(item.getTag())) {
            view = content = inflater.inflate(R.layout.view_list_item_menu, null);
            reverse(content);
            text = content.findViewById(R.id.text1);
            text.setTextColor(Theme.get(getContext(), R.color.item_title_selected));
            text.setShadowLayer(1, -1, -1, 0x60000000);

            layout = ((ThemedLinearLayout) content);
            layout.setBackground(Theme.get(getContext(), R.drawable.rectangles_on));

            ThemedImageView call;
            ThemedImageView message;
            ThemedImageView cancel;

            // The overlay with the action buttons
            ThemedRelativeLayout overlay = (ThemedRelativeLayout) inflater.inflate(R.layout.view_list_item_overlay, null);
            call = (ThemedImageView) overlay.findViewById(R.id.call);
            message = (ThemedImageView) overlay.findViewById(R.id.message);
            cancel = (ThemedImageView) overlay.findViewById(R.id.cancel);

            // We need this to dismiss the overlay
            Runnable runnable = () -> {
                // Clearing the selection and redrawing makes getView build a plain row again,
                // which removes the overlay and re-enables the row through isEnabled.
                selectedItem = -1;
                notifyDataSetChanged();
            };

            // Without a phone number the call button is hidden, so its handler only runs when
            // get(0) has a number to read.
            if(item.getPhoneNumbers().isEmpty()) {
                call.setVisibility(View.GONE);
            }

            // Records the opening, shows the pressed state and hides the other buttons, then after
            // 300 ms dials the first number with ACTION_CALL; a missing dialer is only logged, and
            // the overlay is dismissed either way.
            call.setOnClickListener(v -> {
                SAOSettings.contactOpened(getContext(), item.getId());
                overlay.setBackground(Theme.get(getContext(), R.drawable.overlay_background_selected));
                call.setImageDrawable(Theme.get(getContext(),R.drawable.phone_pressed));
                message.setVisibility(View.INVISIBLE);
                cancel.setVisibility(View.INVISIBLE);
                overlay.postDelayed(() -> {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + item.getPhoneNumbers().get(0)));
                    try {
                        getContext().startActivity(callIntent);
                    } catch (ActivityNotFoundException e){
                        e.printStackTrace();
                    }
                    runnable.run();
                }, 300);
                soundPlayer.playShortResource(R.raw.confirm);
            });

            // Message stays visible if the contact has any email or phone number, since
            // sendMessage can fall back to either.
            if(item.getEmails().isEmpty() && item.getPhoneNumbers().isEmpty()) {
                message.setVisibility(View.GONE);
            }

            message.setOnClickListener(sendMessage(this, item,
                    overlay, message, call, cancel, runnable));

            // Cancel starts no action: it only shows its pressed state and dismisses after the
            // same 300 ms.
            cancel.setOnClickListener(v -> {
                overlay.setBackground(Theme.get(getContext(), R.drawable.overlay_background_selected));
                cancel.setImageDrawable(Theme.get(getContext(),R.drawable.cancel_pressed));
                message.setVisibility(View.INVISIBLE);
                call.setVisibility(View.INVISIBLE);
                overlay.postDelayed(runnable, 300);
                soundPlayer.playShortResource(R.raw.confirm);
            });

            // Create a frame layout that will hold the overlay and contents
            FrameLayout parentLayout = new FrameLayout(getContext());
            // The FrameLayout, not the row, is returned; it isn't a ThemedLinearLayout, so when it
            // comes back as convertView a new row is inflated.
            view = parentLayout;

            // Add the original contents
            parentLayout.addView(content);

            // Add the overlay on top
            parentLayout.addView(overlay);

            // Animate the overlay to slide over
            ViewTreeObserver observer = overlay.getViewTreeObserver();
            // The overlay's width is only known after layout, so the listener moves it one width
            // aside, removes itself so it runs once, and animates it back by that width over 300
            // ms; e.g. width 400 starts at translationX 400 and ends at 0.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressLint("NewApi")
                public void onGlobalLayout() {
                    overlay.setTranslationX(overlay.getWidth());
                    // API levels below 16 only have the older removeGlobalOnLayoutListener name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        overlay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        overlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    overlay.animate()
                            .translationXBy(-overlay.getWidth())
                            .setDuration(300);
                }
            });
        }

        // Text hugs the outer edge of the row's side.
        text.setGravity(Gravity.CENTER_VERTICAL | (side.equals(MainActivity.Side.Right) ? Gravity.RIGHT : Gravity.LEFT));

        // Group headers have an icon
        ThemedImageView icon = (ThemedImageView) content.findViewById(R.id.image1);
        icon.setVisibility(View.GONE);
        // Folder rows skip the overlay branch, so their selected look is set here on the plain
        // row. Their name begins with Contact.DEFAULT_FOLDER, which is cut off for display: the
        // prefix followed by "Family" shows as "Family".
        if ("folder".equals(item.getTag())) {
            if (selectedItem == position) {
                layout.setBackground(Theme.get(getContext(), R.drawable.rectangles_on));
                text.setTextColor(Theme.get(getContext(), R.color.item_title_selected));
                text.setShadowLayer(1, -1, -1, 0x60000000);
                icon.setImageDrawable(Theme.get(getContext(), R.drawable.folder_pressed));
            } else {
                icon.setImageDrawable(Theme.get(getContext(), R.drawable.folder));
            }
            icon.setVisibility(View.VISIBLE);
            text.setText(item.getName().substring(Contact.DEFAULT_FOLDER.length()));
        } else {
            text.setText(item.getName());
        }

        return view;
    }

    /**
     * Returns the message button's click handler. After the pressed-state feedback and a 300 ms
     * delay it picks an action. As default SMS app, a contact with a phone number gets an editable
     * dialog that texts its first number through mSMSManager; otherwise the first email opens a
     * mailto compose. When not the default, email is tried first, then the first number opens an
     * smsto view. With neither, nothing starts, and the overlay is dismissed after every branch.
     */
    public static View.OnClickListener sendMessage(ContactsAdapter adapter, Contact contact, ThemedRelativeLayout overlay, ThemedImageView message, ThemedImageView call, ThemedImageView cancel, Runnable runnable) {
        return v -> {
            SAOSettings.contactOpened(adapter.getContext(), contact.getId());
            overlay.setBackground(Theme.get(adapter.getContext(), R.drawable.overlay_background_selected));
            message.setImageDrawable(Theme.get(adapter.getContext(), R.drawable.message_pressed));
            call.setVisibility(View.INVISIBLE);
            cancel.setVisibility(View.INVISIBLE);
            overlay.postDelayed(() -> {
                if (SAOSettings.isDefaultSMSApp(adapter.getContext())) {
                    if (!contact.getPhoneNumbers().isEmpty()) {
                        SAODialog dialog = new SAODialog(adapter.getContext());
                        dialog.setTitle(contact.getName());
                        dialog.setMessageEditable(true);
                        dialog.setPositiveButton(R.string.popup_send, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The message is read when Send is pressed, so it holds whatever
                                // the user typed into the editable dialog.
                                adapter.mSMSManager.send(new Text.Builder()
                                        .message(dialog.getMessage())
                                        .addRecipient(adapter.getContext(), contact.getPhoneNumbers().get(0))
                                        .build());
                            }
                        });
                        dialog.setNegativeButton(R.string.popup_cancel, null);
                        dialog.show();
                    } else if (!contact.getEmails().isEmpty() && contact.getEmails().get(0) != null) {
                        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", contact.getEmails().get(0), null));
                        try {
                            adapter.getContext().startActivity(i);
                        } catch (ActivityNotFoundException e){
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    if (!contact.getEmails().isEmpty() && contact.getEmails().get(0) != null) {

                        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", contact.getEmails().get(0), null));
                        try {
                            adapter.getContext().startActivity(i);
                        } catch (ActivityNotFoundException e){
                            e.printStackTrace();
                        }
                    }
                    else if (!contact.getPhoneNumbers().isEmpty() && contact.getPhoneNumbers().get(0) != null) {
                        String smsNumber = contact.getPhoneNumbers().get(0);
                        Uri smsUri;
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        try {
                            smsUri = Uri.parse("smsto:" + smsNumber);
                            smsIntent.setData(smsUri);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        try {
                            adapter.getContext().startActivity(smsIntent);
                        } catch (ActivityNotFoundException e){
                            e.printStackTrace();
                        }
                    }
                }
                runnable.run();
            }, 300);
            adapter.soundPlayer.playShortResource(R.raw.confirm);
        };
    }

    /**
     * Marks a row selected and redraws, so getView wraps that row with the action overlay, or
     * gives a folder row its selected look.
     */
    public void loadOverlay(int position) {
        selectedItem = position;
        notifyDataSetChanged();
    }

    /**
     * The selected row is disabled, so taps reach its overlay buttons rather than the list's item
     * click; with no selection (-1) every row is enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return selectedItem != position;
    }

    /**
     * Runs the base reset first, then tells the orb the list was reset.
     */
    @Override
    public void resetListView(View v, View clickedView, MainActivity.Side side) {
        super.resetListView(v, clickedView, side);
        mContactsOrb.onListReset();
    }
}
