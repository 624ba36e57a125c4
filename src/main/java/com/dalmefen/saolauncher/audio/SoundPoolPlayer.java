/*
 * Plays short interface sound effects through one shared SoundPool. The constructor loads five
 * theme sounds keyed by their raw resource IDs. playShortResource looks up the loaded sample and
 * plays it when settings allow. release frees the pool, so the next getDefault call builds a new
 * player.
 */
package com.dalmefen.saolauncher.audio;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.dalmefen.engine.theme.Theme;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;

public class SoundPoolPlayer { 
    private SoundPool mShortPlayer = null;
    private final Context mContext;
    private final SparseIntArray mSounds = new SparseIntArray();
    private static SoundPoolPlayer sDefault;

    // The player the whole app shares; a new one once it was released
    public static synchronized SoundPoolPlayer getDefault(Context context) {
        // A new player is built when none exists, the current one was released, or the application
        // context differs.
        if (sDefault == null || sDefault.mShortPlayer == null || sDefault.mContext != context.getApplicationContext()) {
            sDefault = new SoundPoolPlayer(context);
        }
        return sDefault;
    }

    public SoundPoolPlayer(Context context) {
    	mContext = context.getApplicationContext();
        // Up to five sounds play at once, on the stream type chosen in settings.
        mShortPlayer = new SoundPool(5, SAOSettings.getStream(mContext), 0);
        mSounds.put(R.raw.confirm, Theme.getSound(mContext, mShortPlayer, Theme.get(R.raw.confirm)));
        mSounds.put(R.raw.dialog_close, Theme.getSound(mContext, mShortPlayer, Theme.get(R.raw.dialog_close)));
        mSounds.put(R.raw.menu_popup, Theme.getSound(mContext, mShortPlayer, Theme.get(R.raw.menu_popup)));
        mSounds.put(R.raw.orb_dropdown, Theme.getSound(mContext, mShortPlayer, Theme.get(R.raw.orb_dropdown)));
        mSounds.put(R.raw.new_message_ping, Theme.getSound(mContext, mShortPlayer, Theme.get(R.raw.new_message_ping)));
    }
    
    public void playShortResource(int piResource) { 
       if (SAOSettings.useSounds(mContext)) {
    	   try {
    		   // A resource not loaded above maps to sample ID 0. Volume comes from settings for
    		   // both channels, with no loop, at normal rate.
    		   mShortPlayer.play(mSounds.get(piResource), SAOSettings.getSoundVolume(mContext), SAOSettings.getSoundVolume(mContext), 0, 0, 1);
    	   } catch (Exception e) {
    		   e.printStackTrace();
    	   }
       }
    }
    
    public void release() { // Cleanup 
        if (mShortPlayer != null) {
           mShortPlayer.release();
           mShortPlayer = null;
        }
    }

	public Context getContext() {
		return mContext;
	} 

}
