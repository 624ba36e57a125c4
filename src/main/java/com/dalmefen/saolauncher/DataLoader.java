/*
 * Loads the persisted cache in the background, starts the loader of each enabled orb, and then
 * waits until unlock is called before handing the cache to onCacheLoaded.
 */
package com.dalmefen.saolauncher;

import android.content.Context;
import android.os.ConditionVariable;

public abstract class DataLoader extends SAOTask<String, String, Cache> {
    private final Context mContext;
    private final ConditionVariable mLock;

    public DataLoader(Context context) {
        mContext = context.getApplicationContext();
        // Starts closed and stays open once unlock opens it, so unlock may come before or after
        // the wait; without it the task never returns.
        mLock = new ConditionVariable(false);
    }

    public void unlock() {
        mLock.open();
    }

    @Override
    protected Cache doInBackground(String... params) {
        Persist p = new Persist(mContext);
        p.load();
        Cache cache = p.getCache();

        if (SAOSettings.isOrbEnabled(mContext, Orbs.APPS))
            App.loadApps(mContext, cache);
        if (SAOSettings.isOrbEnabled(mContext, Orbs.FRIENDS))
            Contact.loadContacts(mContext, cache);
        if (SAOSettings.isOrbEnabled(mContext, Orbs.MESSAGES) && SAOSettings.hasTelephony(mContext))
            SMSThread.loadSMSThreads(mContext, cache);

        mLock.block();
        return cache;
    }

    @Override
    protected void onPostExecute(Cache result) {
        super.onPostExecute(result);
        onCacheLoaded(result);
    }

    public abstract void onCacheLoaded(Cache cache);
}
