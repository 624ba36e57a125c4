/*
 * Loads the device's contacts that have a phone number in a background task, stores them in the
 * shared Cache, and serves them to the UI as a filtered, sorted list and as folders. loadContacts
 * keeps at most one Async running; its queryContacts reads each contact's emails and phones, keeps
 * the usable contacts, sorts them and writes them to the cache. getFilteredContacts and
 * getContactFolders build their views from that cache and memoize them in static fields until
 * invalidateMemCache clears both. ContactSort orders entries by a user setting that is read on
 * every comparison.
 */
package com.dalmefen.saolauncher;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Contact extends SAOObject {
    /**
     * The adapter cuts this many characters off a folder placeholder's name before showing it, so
     * a key such as "folder_Work" is shown as "Work".
     */
    public final static String DEFAULT_FOLDER = "folder_";
	private static final long serialVersionUID = 4452240374664862331L;
	/**
	 * Memoized result of getFilteredContacts, null when it must be rebuilt; every caller gets this
	 * same list object.
	 */
	private static List<Contact> MEM_CACHE;
    private static Map<String, List<Contact>> MEM_FOLDER_CACHE;
	private String name;
	/**
	 * Stored as passed, not copied, and returned directly by the getters; when filled by
	 * queryContacts the primary entry sits at index 0.
	 */
	private final LinkedList<String> phoneNumbers, emails;
	private String id;
	private static Async TASKER;
	
	public Contact() {
		this(null);
	}
	
	public Contact(String name) {
		this(name, new LinkedList<String>(), new LinkedList<String>(), null);
	}
	
	public Contact(String name, LinkedList<String> phoneNumbers, LinkedList<String> emails, String id) {
		this.name = name;
		this.phoneNumbers = phoneNumbers;
		this.emails = emails;
        this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public List<String> getPhoneNumbers() {
		return phoneNumbers;
	}

	public List<String> getEmails() {
		return emails;
	}

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    /**
     * Clears both memos together, so the next read rebuilds from whatever the cache holds at that
     * moment.
     */
    public static void invalidateMemCache() {
        MEM_CACHE = null;
        MEM_FOLDER_CACHE = null;
    }

	/**
	 * Synchronized so two callers cannot both create and start a loader. A new Async replaces the
	 * old one only when none exists or it has finished, and it is started only while PENDING, so a
	 * call during a running load does nothing.
	 */
	public static synchronized void loadContacts(Context context, Cache cache) {
		if (TASKER == null || TASKER.getStatus() == AsyncTask.Status.FINISHED) {
			TASKER = new Async(context, cache);
		}
		if (TASKER.getStatus() == AsyncTask.Status.PENDING) {
			TASKER.executeAsync(new Context[0]);
		}
	}
    public static List<Contact> getContacts(Cache cache) {
        if (cache == null) {
            return new LinkedList<Contact>();
        }
        return cache.getCachedContacts() != null ? cache.getCachedContacts() : new LinkedList<Contact>();
    }

    /**
     * An empty memo is treated as stale and rebuilt, so contacts that reach the cache after an
     * earlier empty read are picked up. Otherwise the list keeps only ids that
     * SAOSettings.showContact allows and is sorted before being memoized.
     */
    public static List<Contact> getFilteredContacts(Context context, Cache cache) {
        if (MEM_CACHE != null) {
            if (!MEM_CACHE.isEmpty())
                return MEM_CACHE;
            else
                invalidateMemCache();
        }

        List<Contact> filteredContact = new LinkedList<Contact>();
        List<Contact> contacts = getContacts(cache);
        for (Contact c : contacts) {
            if (SAOSettings.showContact(context, c.getId())) {
                filteredContact.add(c);
            }
        }

        Collections.sort(filteredContact, new ContactSort(context));
        MEM_CACHE = filteredContact;
        return MEM_CACHE;
    }

	/**
	 * Runs queryContacts off the main thread; the cache is written inside queryContacts, and
	 * onPostExecute only logs the count.
	 */
	private static class Async extends SAOTask<Context, List<Contact>, LinkedList<Contact>> {
		private final Context context;
		private final Cache cache;
		
		Async(Context context, Cache cache) {
			this.context = context;
			this.cache = cache;
		}
		
		@Override
		protected LinkedList<Contact> doInBackground(Context... params) {
			return queryContacts(context);
		}
		
		@Override
		protected void onPostExecute(LinkedList<Contact> result) {
			System.out.println("Found " + result.size() + " contacts");
		}
		
		private LinkedList<Contact> queryContacts(Context context) {
			LinkedList<Contact> contacts = new LinkedList<Contact>();
		    ContentResolver cr = context.getContentResolver();
		    // The selection is just the HAS_PHONE_NUMBER column, so rows where it is zero are
		    // excluded by the provider.
		    Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
		            new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
		            ContactsContract.Contacts.HAS_PHONE_NUMBER,
		            null, null);
		    if (cur == null) {
		    	return contacts;
		    }
		    if (cur.moveToFirst()) {
		        do {
	                // Setting CANCEL makes the task cancel itself; the cursor is then closed and
	                // the contacts gathered so far are returned unsorted and never stored in the
	                // cache.
	                if (CANCEL)
		                cancel(true);
		            if (isCancelled()) {
		                cur.close();
		                return contacts;
		            }

		            String id = cur.getString(
		                    cur.getColumnIndex(ContactsContract.Contacts._ID));
		            String name = cur.getString(cur.getColumnIndex(
		                    ContactsContract.Contacts.DISPLAY_NAME));

		            LinkedList<String> emailAddresses = new LinkedList<String>();
	            	Cursor eCur = cr.query(
       	                  ContactsContract.CommonDataKinds.Email.CONTENT_URI,
       	                  new String[]{
	                		  ContactsContract.CommonDataKinds.Email.DATA,
	                		  ContactsContract.CommonDataKinds.Email.IS_PRIMARY
       	                  },
       	                  ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
       	                  new String[]{ id }, null);
		            if (eCur != null) {
		            	if (eCur.getCount() > 0) {
			            	while (eCur.moveToNext()) {
			            		boolean isPrimary = eCur.getInt(eCur.getColumnIndex(
					            		ContactsContract.CommonDataKinds.Email.IS_PRIMARY)) != 0;
			            		String address = eCur.getString(eCur.getColumnIndex(
			            		  ContactsContract.CommonDataKinds.Email.DATA));
			            		// Primary rows are pushed to the front, so get(0) is the primary
			            		// entry; rows a (not primary) then b (primary) give [b, a], and
			            		// with two primaries the later one ends up first.
			            		if (isPrimary) {
			            			emailAddresses.add(0, address);
			            		} else {
			            			emailAddresses.add(address);
			            		}
			            	}
		            	}
		            	eCur.close();
		            }

		            LinkedList<String> phoneNumber = new LinkedList<String>();
	            	Cursor pCur = cr.query(
       	                  ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
       	                  new String[]{
	                		  ContactsContract.CommonDataKinds.Phone.DATA,
	                		  ContactsContract.CommonDataKinds.Phone.IS_PRIMARY
       	                  },
       	                  ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
       	                  new String[]{ id }, null);
		            if (pCur != null) {
		            	if (pCur.getCount() > 0) {
			            	while (pCur.moveToNext()) {
			            		boolean isPrimary = pCur.getInt(pCur.getColumnIndex(
					            		ContactsContract.CommonDataKinds.Phone.IS_PRIMARY)) != 0;
			            		String number = pCur.getString(pCur.getColumnIndex(
			            		  ContactsContract.CommonDataKinds.Phone.DATA));
			            		if (isPrimary) {
			            			phoneNumber.add(0, number);
			            		} else {
			            			phoneNumber.add(number);
			            		}
			            	}
		            	}
		            	pCur.close();
		            }
		            
		            // Contacts with no display name or no phone row are dropped, even when they
		            // have emails.
		            if (name != null && !phoneNumber.isEmpty()) {
			            contacts.add(new Contact(name, phoneNumber, emailAddresses, id));
		            }
		        } while (cur.moveToNext());
		    }
		    cur.close();
		    Collections.sort(contacts, new ContactSort(context));
		    // A cancel that arrives during the sort still returns the list but leaves the cache
		    // untouched.
		    if (!isCancelled())
		        cache.setCachedContacts(contacts);
			return contacts;
		}
	}

    /**
     * Groups the filtered contacts by the folder key SAOSettings gives each id, with the default
     * key always present. For every other key a placeholder Contact named with the key and tagged
     * "folder" is inserted at the head of the default list, so keys {folder_, folder_Work,
     * folder_Home} yield a default list of two placeholders followed by the unfiled contacts,
     * placeholders in reverse HashMap order.
     */
    public static Map<String, List<Contact>> getContactFolders(Context context, Cache cache) {
        if (MEM_FOLDER_CACHE != null) {
            if (!MEM_FOLDER_CACHE.isEmpty())
                return MEM_FOLDER_CACHE;
            else
                invalidateMemCache();
        }

        List<Contact> contacts = getFilteredContacts(context, cache);
        Map<String, List<Contact>> folders = new HashMap<String, List<Contact>>();
        folders.put(DEFAULT_FOLDER, new LinkedList<Contact>());

        for (Contact c : contacts) {
            String folder = SAOSettings.getContactFolder(context, c.getId());
            if (folders.containsKey(folder)) {
                folders.get(folder).add(c);
            } else {
                LinkedList<Contact> list = new LinkedList<Contact>();
                list.add(c);
                folders.put(folder, list);
            }
        }
        List<Contact> defaultContacts = folders.get(DEFAULT_FOLDER);
        Set<Map.Entry<String,List<Contact>>> entrySet = folders.entrySet();
        for (Map.Entry<String,List<Contact>> e : entrySet) {
            if (!e.getKey().equals(DEFAULT_FOLDER)) {
                Contact folder = new Contact();
                folder.setName(e.getKey());
                folder.setTag("folder");
                defaultContacts.add(0, folder); // Place all folders at the top
            }
        }

        MEM_FOLDER_CACHE = folders;
        return MEM_FOLDER_CACHE;
    }

    public static List<String> getContactFolderNames(Context context, Cache cache) {
        List<String> folderNames = new LinkedList<String>();
        Map<String, List<Contact>> folders = getContactFolders(context, cache);
        Set<Map.Entry<String,List<Contact>>> entrySet = folders.entrySet();
        for (Map.Entry<String, List<Contact>> e : entrySet) {
            if (!e.getKey().equals(DEFAULT_FOLDER)) {
                folderNames.add(e.getKey());
            }
        }
        return folderNames;
    }

    private static class ContactSort implements Comparator<Contact> {
        private static final int ALPHABETICAL = 0;
        private static final int LAST_OPENED = 1;
        private static final int MOST_USED = 2;

        private final Context context;

        private ContactSort(Context context) {
            this.context = context;
        }

        /**
         * Modes cascade: LAST_OPENED puts the newest first and falls into MOST_USED on equal
         * timestamps; MOST_USED puts the highest count first and breaks to name order on a tie;
         * ALPHABETICAL or any other value goes straight to name order. Under MOST_USED, lhs opened
         * 5 times against rhs 3 returns -1, so lhs sorts first.
         */
        @Override
        public int compare(Contact lhs, Contact rhs) {
            int sort = SAOSettings.contactSorting(context);
            switch (sort) {
                case LAST_OPENED:
                    long rhsTimestamp = SAOSettings.getContactLastOpened(context, rhs.getId());
                    long lhsTimestamp = SAOSettings.getContactLastOpened(context, lhs.getId());
                    if (rhsTimestamp > lhsTimestamp) {
                        return 1;
                    } else if (rhsTimestamp < lhsTimestamp) {
                        return -1;
                    }
                    // Equal timestamps fall through to the usage count
                case MOST_USED:
                    int rhsNumOpened = SAOSettings.getTimesContactOpened(context, rhs.getId());
                    int lhsNumOpened = SAOSettings.getTimesContactOpened(context, lhs.getId());
                    if (rhsNumOpened > lhsNumOpened) {
                        return 1;
                    } else if (rhsNumOpened == lhsNumOpened) {
                        break; // Sort by alphabetical
                    } else {
                        return -1;
                    }
            }

            // Sort by natural ordering
            try {
                // A null name on either side throws here; the exception is caught and the pair is
                // reported equal.
                return lhs.getName().compareTo(rhs.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }
}
