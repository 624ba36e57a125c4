/*
 * Keeps one process-wide object that forwards read-marking and text-listing requests to static
 * SMSUtils helpers. Each call supplies the context that getInstance stored.
 */
package com.dalmefen.saolauncher.smsextension2;

import android.content.Context;

import java.util.List;

public class SupportSMSManager {

    private Context mContext;
    private static SupportSMSManager mSupportSMSManager;

    private SupportSMSManager(Context context) {
        this.mContext = context;
    }

    public static SupportSMSManager getInstance(Context context) {
        if(mSupportSMSManager == null) {
            // Only the first call builds the instance. It keeps the application context, so later
            // calls ignore their own context argument and no short-lived context is held.
            mSupportSMSManager = new SupportSMSManager(context.getApplicationContext());
        }
        return mSupportSMSManager;
    }

    public void markSMSAsRead(long id) {
        SMSUtils.markSMSAsRead(mContext, id);
    }

    public void markMMSAsRead(long id) {
        SMSUtils.markMMSAsRead(mContext, id);
    }

    public void markThreadAsRead(long id) {
        SMSUtils.markThreadAsRead(mContext, id);
    }

    public List<Text> getTexts() {
        return SMSUtils.getTexts(mContext);
    }

}
