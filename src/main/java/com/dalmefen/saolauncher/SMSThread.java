/*
 * Models one SMS conversation: its thread id, display name, number and messages. It also loads all
 * conversations in the background. loadSMSThreads keeps one Async task at a time. That task reads
 * every SMS, groups the messages by thread id, names each thread after the first cached contact
 * whose number matches, sorts each thread newest first, and stores the list in the Cache that
 * getSMSThreads reads. addMessageToUri writes one message row to the SMS content provider using
 * the column constants.
 */
package com.dalmefen.saolauncher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.PhoneNumberUtils;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class SMSThread extends SAOObject {
	private static final long serialVersionUID = 1749707228067705068L;

	public static final int STATUS_NONE = -1;
	public static final int STATUS_COMPLETE = 0;
	public static final int STATUS_PENDING = 64;
	public static final int STATUS_FAILED = 128; 
	
    public static final String ADDRESS = "address";
    public static final String BODY = "body";
    public static final String DATE = "date";
    public static final String READ = "read";
    public static final String STATUS = "status";
    public static final String SUBJECT = "subject";
    public static final String THREAD_ID = "thread_id";
    
    private LinkedList<SMS> sms;
    private long threadId;
    private String displayName;
    private String phoneNumber;
    
    /**
     * The single shared loader, replaced only under the class lock in loadSMSThreads.
     */
    private static Async TASKER;
    
	public List<SMS> getSms() {
		return sms;
	}
	public void setSms(LinkedList<SMS> sms) {
		this.sms = sms;
	}
	public long getThreadId() {
		return threadId;
	}
	public void setThreadId(long threadId) {
		this.threadId = threadId;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	/**
	 * A new task is created only when none exists or the previous one finished. A call made while
	 * a load is running reuses that task, together with the context and cache it was built with.
	 */
	public static synchronized void loadSMSThreads(Context context, Cache cache) {
		if(TASKER == null || TASKER.getStatus() == AsyncTask.Status.FINISHED)
			TASKER = new Async(context, cache);
		// The task starts only from PENDING, so a call made during a load returns without starting
		// a second pass.
		if (TASKER.getStatus()==AsyncTask.Status.PENDING)
			TASKER.executeAsync(new Context[0]);
	}
	
	/**
	 * Never returns null: it returns an empty list when there is no cache or no load has stored a
	 * result yet.
	 */
	public static List<SMSThread> getSMSThreads(Cache cache){
		if(cache == null)
			return new LinkedList<SMSThread>();
		else if(cache.getCachedSmsThreads() != null)
			return cache.getCachedSmsThreads();
		else
			return new LinkedList<SMSThread>();
	}

    public static Uri addMessageToOutbox(ContentResolver resolver, String address, String body, String subject, long date, long threadId) {
        return addMessageToUri(resolver, Uri.parse("content://sms/outbox"), address, body,
                subject, date, threadId);
    }

    public static Uri addMessageToUri(ContentResolver resolver, Uri uri, String address, String body, String subject, long date, long threadId) {
        ContentValues values = new ContentValues(7);

        values.put(SMSThread.ADDRESS, address);
        values.put(SMSThread.DATE, date);
        // Rows written here are stored as already read.
        values.put(SMSThread.READ, 1);
        values.put(SMSThread.SUBJECT, subject);
        values.put(SMSThread.BODY, body);
        // A thread id of -1 leaves the thread_id column out of the insert.
        if (threadId != -1L)
            values.put(SMSThread.THREAD_ID, threadId);
        return resolver.insert(uri, values);
    }

	/**
	 * Its result is the grouped thread list, which querySMSThreads also writes into the cache.
	 */
	private static class Async extends SAOTask<Context, List<Contact>, AbstractList<SMSThread>> {
		private final Context context;
		private final Cache cache;
		
		Async(Context context, Cache cache) {
			this.context = context;
			this.cache = cache;
		}
		
		@Override
		protected AbstractList<SMSThread> doInBackground(Context... params) {
			AbstractList<SMSThread> mSMSThreads = null;

			// With no cache to store results in, the task cancels itself and returns null.
			if(cache == null)
				cancel(true);
			else
				mSMSThreads = querySMSThreads(context);
				
			return mSMSThreads;
		}
		
		@Override
		protected void onPostExecute(AbstractList<SMSThread> smsThreads) {
			System.out.println("Found " + smsThreads.size() + " sms threads");
		}

		/**
		 * Groups by linear search: each message is compared with the threads built so far, and the
		 * first message seen for a thread id creates that thread.
		 */
		private AbstractList<SMSThread> querySMSThreads(Context context) {
			LinkedList<SMSThread> smsthreads = new LinkedList<SMSThread>();
            AbstractList<SMSThread> mSMSThreads = smsthreads;
	    
	    	boolean exists = false;

            List<SMS> smsMessages = SMS.getSMS(context);
            String userName = User.getName(context);
            for (final SMS sms : smsMessages) {
	
				// When CANCEL is set the task cancels itself. A cancelled task returns the
				// previously cached list, and the cache is left unchanged.
				if(CANCEL)
					cancel(true);
				if(isCancelled())
					return cache.getCachedSmsThreads();

				exists = false;
				for (SMSThread mSMSThread : smsthreads) {
					if(mSMSThread.getThreadId() == sms.getThreadId()) {
						exists = true;
						// Messages the user sent get the user's name. Other messages get the
						// thread's display name.
						sms.setSenderName(sms.isUserSent() ? userName : mSMSThread.getDisplayName());
						mSMSThread.getSms().add(sms);
						break;
					}
				}
				if(!exists) {
					SMSThread thread = new SMSThread();
					thread.setSms(new LinkedList<SMS>());
					thread.getSms().add(sms);
					thread.setThreadId(sms.getThreadId());
					// The display name stays the raw number unless a contact's number compares
					// equal under PhoneNumberUtils.compare, which tolerates formatting
					// differences.
					thread.setDisplayName(sms.getSenderNumber());
                    thread.setPhoneNumber(sms.getSenderNumber());
                    List<Contact> contacts = Contact.getContacts(cache);
					// Stop at the first contact with a matching number
					contactLoop:
					for(Contact contact : contacts) {
						if(CANCEL)
							cancel(true);
						if(isCancelled())
							return cache.getCachedSmsThreads();
						if(contact != null && contact.getPhoneNumbers() != null)
						for(String number : contact.getPhoneNumbers()) {
							if(PhoneNumberUtils.compare(context, number, sms.getSenderNumber())) {
								thread.setDisplayName(contact.getName());
								break contactLoop;
							}
						}
					}
					sms.setSenderName(sms.isUserSent() ? userName : thread.getDisplayName());
					smsthreads.add(thread);
				}
			}
	
			// Each thread is sorted newest first using SMSSort.
			for (SMSThread mSMSThread : smsthreads)
				Collections.sort(mSMSThread.getSms(), new SMSSort());
			
			// The cache is written only after a full, uncancelled pass.
			cache.setCachedSmsThreads(mSMSThreads);
			
			return mSMSThreads;
		}
		
	}
	
	private static class SMSSort implements Comparator<SMS> {
		@Override
		public int compare(SMS lhs, SMS rhs) {
			// Compares instead of subtracting the long dates. For lhs 100 and rhs 200 it returns
			// 1, so 200 sorts first.
			return rhs.getDate() == lhs.getDate() ? 0 : rhs.getDate() > lhs.getDate() ? 1 : -1;
		}
	}
}
