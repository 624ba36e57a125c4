/*
 * Routes incoming SMS and MMS broadcasts. An MMS transaction result is only logged. A WAP push
 * deliver starts an MMS download when interception is enabled. Any other action with extras is
 * handled as an SMS: its parts are parsed under a partial wake lock, stored, and used to refresh
 * the conversation cache, build a popup intent, open the popup and post a notification. Two static
 * wake locks share one monitor. The popup lock acquired by beginStartingActivity stays held until
 * finishStartingActivity is called, so the two calls must be paired.
 */
package com.dalmefen.saolauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.SmsMessage;

import com.klinker.android.send_message.Utils;
import com.dalmefen.saolauncher.smsextension2.SMSUtils;

public class SMSReceiver extends BroadcastReceiver {
    /**
     * Created lazily on the first doAction call. It is not reference counted, so one release
     * undoes any number of acquires.
     */
    static PowerManager.WakeLock mStartingService;
    /**
     * Held from beginStartingActivity until finishStartingActivity; created lazily the same way.
     */
    static PowerManager.WakeLock mStartingActivity;
    /**
     * Guards both wake lock fields and serialises doAction, so only one receiver runnable runs at
     * a time across the process.
     */
    static final Object mStartingServiceSync = new Object();
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Broadcasts without extras are ignored entirely, including the SMS path, which reads its
		// PDUs from these extras.
		final Bundle extras = intent.getExtras();
        if (extras != null) {
            if("android.intent.action.TRANSACTION_COMPLETED_ACTION".equals(intent.getAction())) {
                // Only state 1 is reported; the uri extra is printed and nothing else is done with
                // it here.
                if(intent.getExtras().getInt("state")==1) {	
                    System.out.println("MMS downloaded");
                    Uri mmsUri = (Uri) intent.getExtras().get("uri");
                    System.out.println("Found at: "+mmsUri);           
                }

            } else if(android.provider.Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION.equals(intent.getAction())) {
                System.out.println("MMS received");
                byte[] pushData = intent.getExtras().getByteArray("data");
                String s = new String(pushData);
                int indx = s.indexOf("/TYPE");
                if(indx>0 && (indx-15)>0) {
                    int newIndx = indx - 15;
                    String sub = s.substring(newIndx, indx);
                    indx = sub.indexOf("+");
                    if(indx>0) {
                        sub.substring(indx);
                    }
                }

                // The download runs only when the user's interception setting is on; the receiver
                // itself is passed along with the intent.
                if (SAOSettings.interceptSMS(context)) {
                    SMSUtils.downloadMMS(this, context, intent);
                }
            } else if(android.provider.Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION.equals(intent.getAction())) {			
                System.out.println("MMS received");
            } else {
                System.out.println("SMS received");

                // The runnable runs synchronously on this thread inside doAction, which prints and
                // swallows any exception it throws.
                doAction(context, new Runnable() {
                    @Override
                    public void run() {

                        // The pdus extra holds one byte array per message part, and a long SMS
                        // arrives as several parts.
                        Object[] pdusObj = (Object[]) extras.get("pdus");
                        SmsMessage[] messages = new SmsMessage[pdusObj.length];
                        for (int i = 0; i < pdusObj.length; i++) {
                            messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                        }


                        // Only the SMS_DELIVER action writes to the store; other actions reaching
                        // this branch are shown but not stored.
                        if (android.provider.Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(intent.getAction())) {
                            SMSUtils.storeMessage(context, messages, 0);
                        }

                        // With no parts there is no sender to read, so the method stops before
                        // touching the cache or the popup.
                        if (messages.length == 0) {
                            return;
                        }

                        Persist per = new Persist(context);
                        per.load();
                        Cache cache = per.getCache();
                        cache.setSaveOnEdit(true);
                        // The cache is saved on every edit because the thread loader fills it in
                        // the background and may finish after this runnable returns.
                        SMSThread.loadSMSThreads(context, cache);
                        SmsMessage message = null;
                        String senderNumber = null;
                        String msg = "";
                        // Bodies are joined in PDU order, so parts "Hel" and "lo" give "Hello".
                        // The sender and the message used below come from the last part.
                        for (SmsMessage m : messages) {
                            message = m;
                            senderNumber = message.getOriginatingAddress();
                            msg += message.getMessageBody().toString();
                        }
                        // The thread id is looked up or created from the last part's display
                        // address and travels with both the popup and the notification.
                        long threadId = Utils.getOrCreateThreadId(context, message.getDisplayOriginatingAddress());
                        Intent popupIntent = new Intent(context, SMSPopupActivity.class);
                        popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        popupIntent.putExtra(SMSPopupActivity.EXTRAS_MESSAGE_BODY, msg);
                        popupIntent.putExtra(SMSPopupActivity.EXTRAS_FROM_ADDRESS, senderNumber);
                        popupIntent.putExtra(SMSPopupActivity.EXTRAS_MESSAGE_TYPE, SMSPopupActivity.MESSAGE_TYPE_SMS);
                        popupIntent.putExtra(SMSPopupActivity.EXTRAS_THREAD_ID, threadId);

                        // When this branch runs, the popup wake lock stays held after the activity
                        // starts, until finishStartingActivity is called.
                        if (SAOSettings.interceptSMS(context))
                            beginStartingActivity(context, popupIntent);
                        if (SAOSettings.showSMSNotification(context)) {
                            SMS sms = new SMS();
                            sms.setBody(msg);
                            sms.setSenderNumber(senderNumber);
                            sms.setSenderName(SMSUtils.getName
                                    (context, sms.getSenderNumber()));
                            if (sms.getSenderName() == null)
                                sms.setSenderName(sms.getSenderNumber());
                            sms.setThreadId(threadId);
                            // The notification gets its own copy of the popup intent, so it opens
                            // the same popup with the same extras.
                            SMSNotification.generateNotification(context, sms, new Intent(popupIntent));
                        }
                    }
                });
            }
		}
	}

    /**
     * Holds a partial wake lock while the runnable executes on the caller's thread. The lock is
     * released in finally, even when the runnable throws.
     */
    public static void doAction(Context context, Runnable runnable) {
        synchronized ( mStartingServiceSync ) {
            if ( mStartingService == null ) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                mStartingService =
                    pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SMSWakeLock");
                mStartingService.setReferenceCounted(false);
            }
            mStartingService.acquire();

            try {
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mStartingService.release();
            }
        }
    }
    /**
     * Acquires the popup lock and then starts the activity. It does not release the lock.
     */
    public static void beginStartingActivity(final Context context, final Intent intent) {
        synchronized ( mStartingServiceSync ) {
            if ( mStartingActivity == null ) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                mStartingActivity =
                        pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SMSPopupWakeLock");
                mStartingActivity.setReferenceCounted(false);
            }
            mStartingActivity.acquire();
            context.startActivity(intent);
        }
    }
    /**
     * Does nothing if beginStartingActivity never created the lock.
     */
    public static void finishStartingActivity(){
        synchronized ( mStartingServiceSync ) {
            if ( mStartingActivity != null ) {
                mStartingActivity.release();
            }
        }
    }
}
