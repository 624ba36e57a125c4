/*
 * Mutable holder for one message's sender, subject, body, ids, date and a picture. Every field is
 * set only through its setter, with no checks, so a caller fills it in piece by piece and a reader
 * may meet unset values.
 */
package com.dalmefen.saolauncher.smsextension2;

import android.graphics.drawable.Drawable;

public class Text {

    /**
     * Object fields stay null until set, including the image, so readers must handle missing
     * sender details, subject or body.
     */
    private String mSenderName;
    private String mSenderNumber;
    private String mSubject;
    private String mBody;
    /**
     * Id fields default to 0, so an id of 0 can't be told apart from one that was never filled in.
     */
    private long mId;
    private long mThreadId;
    private long mDate;
    private Drawable mImage;

    public String getSenderName() {
        return mSenderName;
    }

    public void setSenderName(String senderName) {
        this.mSenderName = senderName;
    }

    public String getSenderNumber() {
        return mSenderNumber;
    }

    public void setSenderNumber(String senderNumber) {
        this.mSenderNumber = senderNumber;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        this.mSubject = subject;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getThreadId() {
        return mThreadId;
    }

    public void setThreadId(long threadId) {
        this.mThreadId = threadId;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        this.mDate = date;
    }

    public Drawable getImage() {
        return mImage;
    }

    public void setImage(Drawable image) {
        this.mImage = image;
    }

}
