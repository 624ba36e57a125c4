/*
 * Shows a themed dialog with the sender's name and the body of the Text passed in EXTRAS_TEXT.
 * Reply marks the message read and opens an editable dialog whose Send button sends the text back
 * to the original sender. Close marks the message read. mDialogStack records every dialog that
 * opened, and the overridden finish pops one entry per dismissal, so the activity ends only when
 * the last dialog closes. A new intent runs the whole setup again.
 */
package com.dalmefen.saolauncher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalmefen.engine.theme.Theme;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.orb.message.SMSNotification;
import com.dalmefen.saolauncher.view.SAODialog;
import com.dalmefen.textmanager.text.Text;
import com.dalmefen.textmanager.text.TextManager;

import java.util.LinkedList;

public class SMSPopupActivity extends Activity {
	protected static final String TAG = "SAO";
	private TextManager mTextManager;
	/**
	 * Dialogs in the order they were shown; finish pops from the end.
	 */
	private final LinkedList<SAODialog> mDialogStack = new LinkedList<>();

    private static final String PREFIX = "com.dalmefen.saolauncher.";

    public static final String EXTRAS_TEXT = PREFIX + "EXTRAS_TEXT";
    public static final String EXTRAS_FROM_ADDRESS = PREFIX +"EXTRAS_FROM_ADDRESS";
    public static final String EXTRAS_MESSAGE_ID = PREFIX + "EXTRAS_MESSAGE_ID";
    public static final String EXTRAS_MESSAGE_TYPE = PREFIX + "EXTRAS_MESSAGE_TYPE";
    public static final String EXTRAS_MESSAGE_BODY = PREFIX + "EXTRAS_MESSAGE_BODY";
    public static final String EXTRAS_SEEN = PREFIX + "EXTRAS_SEEN";
    public static final String EXTRAS_TIMESTAMP = PREFIX + "EXTRAS_TIMESTAMP";
    public static final String EXTRAS_THREAD_ID = PREFIX + "EXTRAS_THREAD_ID";

    public static final int MESSAGE_TYPE_SMS = 0;
    public static final int MESSAGE_TYPE_MMS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A blank view is used because the visible UI is made only of dialogs.
		setContentView(new View(this));
		// The resource map and theme package are set before the dialogs make any Theme lookups.
		Theme.buildResourceMap(R.class);
		Theme.setPackageName(SAOSettings.getTheme(getContext()));

        mTextManager = TextManager.getInstance(getContext());
        final Text sms = getIntent().getParcelableExtra(EXTRAS_TEXT);
        boolean seen = false;
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            if (extras.containsKey(EXTRAS_SEEN)) {
                seen = extras.getBoolean(EXTRAS_SEEN);
                // The seen flag is consumed by resetting it on the intent, so a later run of
                // onCreate with the same intent does not mark the message read again.
                getIntent().putExtra(EXTRAS_SEEN, false);
            }
        }
        final String senderName = mTextManager.getSender(sms).get().getDisplayName();

        if(seen) {
            markRead(sms);
            SMSNotification.dismissNotification(getContext(), sms);
        }

		final SAODialog dialog = new SAODialog(getContext());
		dialog.setTitle(senderName);
		dialog.setMessage(sms.getBody());
		dialog.setMessageEditable(false);
		// Reply marks the message read and shows a second dialog. That dialog is pushed after it
		// shows, so the stack then holds two entries.
		dialog.setPositiveButton(R.string.popup_reply, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markRead(sms);
				final SAODialog dialog = new SAODialog(getContext());
				dialog.setTitle(senderName);
				dialog.setMessageEditable(true);
				dialog.setPositiveButton(R.string.popup_send, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendReply(sms, dialog.getMessage());
					}
				});
				dialog.setNegativeButton(R.string.popup_cancel, null);
                // With two dialogs open, dismissing the reply dialog pops the stack from 2 to 1,
                // so the activity stays until the first dialog also closes.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                dialog.show();
                mDialogStack.add(dialog);
			}
		});
		dialog.setNegativeButton(R.string.popup_close, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markRead(sms);
			}
		});
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        // If show throws, the dialog is never pushed, and the activity finishes only when no
        // earlier dialog is still open.
        try {
            dialog.show();
            mDialogStack.add(dialog);
        } catch (Exception e) {
            if (mDialogStack.isEmpty()) {
                finish();
            }
        }
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Runs onCreate again with the new intent, which adds another dialog on top of any still
        // open.
        onCreate(null);
    }

    private void markRead(Text sms) {
        mTextManager.markAsRead(sms);
        SMSNotification.dismissNotification(getContext(), sms);
    }

    private void sendReply(Text sms, String body) {
        mTextManager.send(new Text.Builder()
                .message(body)
                .addRecipient(mTextManager.getSender(sms).get())
                .build());
    }

	protected Context getContext() {
		return this;
	}

	@Override
	public void finish() {
		// When the stack is empty the activity finishes at once. Otherwise the newest entry is
		// popped, and the activity finishes only when that leaves the stack empty.
		if(mDialogStack.size() == 0)
			super.finish();
		else {
			mDialogStack.removeLast();
            if (mDialogStack.isEmpty()) {
				super.finish();
            }
		}
		// Runs whether or not the activity finished, setting the blank animation for both
		// directions.
		overridePendingTransition(R.anim.blank, R.anim.blank);
	}
}
