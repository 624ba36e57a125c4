package com.dalmefen.saolauncher;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.klinker.android.send_message.Message;
import com.klinker.android.send_message.Settings;
import com.klinker.android.send_message.Transaction;
import com.dalmefen.engine.theme.Theme;
import com.dalmefen.saolauncher.smsextension2.SMSUtils;
import com.dalmefen.saolauncher.smsextension2.SupportSMSManager;
import com.dalmefen.saolauncher.view.SAODialog;

import java.util.LinkedList;

public class SMSPopupActivity extends Activity {
	protected static final String TAG = "SAO";
	private Settings mSettings;
	private final LinkedList<SAODialog> mDialogStack = new LinkedList<>();

    private static final String PREFIX = "com.dalmefen.saolauncher.";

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
		setContentView(new View(this));
		Theme.buildResourceMap(R.class);
		Theme.setPackageName(SAOSettings.getTheme(getContext()));

        final SMS sms = new SMS();
        boolean seen = false;
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            if (extras.containsKey(EXTRAS_FROM_ADDRESS))
                sms.setSenderNumber(extras.getString(EXTRAS_FROM_ADDRESS));
            if (extras.containsKey(EXTRAS_THREAD_ID))
                sms.setThreadId(extras.getLong(EXTRAS_THREAD_ID));
            if (extras.containsKey(EXTRAS_MESSAGE_BODY))
                sms.setBody(extras.getString(EXTRAS_MESSAGE_BODY));
            if (extras.containsKey(EXTRAS_MESSAGE_ID))
                sms.setId(extras.getLong(EXTRAS_MESSAGE_ID));
            if (extras.containsKey(EXTRAS_TIMESTAMP))
                sms.setDate(extras.getLong(EXTRAS_TIMESTAMP));
            if (extras.containsKey(EXTRAS_SEEN)) {
                seen = extras.getBoolean(EXTRAS_SEEN);
                getIntent().putExtra(EXTRAS_SEEN, false);
            }
            sms.setSenderName(SMSUtils.getName(getContext(), sms.getSenderNumber()));
            if(sms.getSenderName() == null)
                sms.setSenderName(extras.getString(EXTRAS_FROM_ADDRESS));
        }

        if(seen) {
            markRead(sms);
            SMSNotification.dismissNotification(getContext(), sms);
        }

		final SAODialog dialog = new SAODialog(getContext());
		dialog.setTitle(sms.getSenderName());
		dialog.setMessage(sms.getBody());
		dialog.setMessageEditable(false);
		dialog.setPositiveButton(R.string.popup_reply, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markRead(sms);
				final SAODialog dialog = new SAODialog(getContext());
				dialog.setTitle(sms.getSenderName());
				dialog.setMessageEditable(true);
				dialog.setPositiveButton(R.string.popup_send, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendReply(sms.getSenderNumber(), dialog.getMessage(), sms.getThreadId());
					}
				});
				dialog.setNegativeButton(R.string.popup_cancel, null);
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
        try {
            dialog.show();
        } catch (Exception e) {
        }

        mDialogStack.add(dialog);

        mSettings = new Settings(this);
        SMSReceiver.finishStartingActivity();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        onCreate(null);
    }

    private void markRead(SMS sms) {
        SupportSMSManager manager = SupportSMSManager.getInstance(getContext());
        manager.markThreadAsRead(sms.getThreadId());
        SMSNotification.dismissNotification(getContext(), sms);
    }

    private void sendReply(String phoneNumber, String body, long threadId) {
        Transaction sendTransaction = new Transaction(this, mSettings);
        Message message = new Message(body,phoneNumber);
        message.setType(0);

        sendTransaction.sendNewMessage(message, threadId);
    }

	protected Context getContext() {
		return this;
	}

	@Override
	public void finish() {
		if(mDialogStack.size() == 0)
			super.finish();
		else {
			mDialogStack.removeLast();
            if (mDialogStack.isEmpty()) {
				super.finish();
            }
		}
		overridePendingTransition(R.anim.blank, R.anim.blank);
	}
}
