/*
 * Wraps one SMS with its ids, body, sender, recipients and time, and moves it between components
 * as a Parcelable. Rows of the SMS provider become Texts through fromCursor; outgoing ones come
 * from Builder, which gives them -1 ids and no sender. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.dalmefen.textmanager.text;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Telephony;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A single SMS, either read from the device's inbox or about to be sent
 */
public final class Text implements Parcelable {
    public static final Creator<Text> CREATOR = new Creator<Text>() {
        @Override
        public Text createFromParcel(Parcel source) {
            return new Text(source);
        }

        @Override
        public Text[] newArray(int size) {
            return new Text[size];
        }
    };

    private final long id;
    private final long threadId;
    @NonNull
    private final String body;
    @Nullable
    private final Contact sender;
    @NonNull
    private final List<Contact> recipients;
    private final long timestamp;

    Text(long id, long threadId, @NonNull String body, @Nullable Contact sender,
         @NonNull List<Contact> recipients, long timestamp) {
        this.id = id;
        this.threadId = threadId;
        this.body = body;
        this.sender = sender;
        this.recipients = recipients;
        this.timestamp = timestamp;
    }

    private Text(Parcel source) {
        this.id = source.readLong();
        this.threadId = source.readLong();
        this.body = source.readString();
        // A null sender written by writeParcelable reads back as null here.
        this.sender = source.readParcelable(Contact.class.getClassLoader());
        // Rebuilds the recipients with Contact.CREATOR, matching writeTypedList.
        this.recipients = source.createTypedArrayList(Contact.CREATOR);
        this.timestamp = source.readLong();
    }

    // A row of content://sms. The address is the other person of the conversation.
    static Text fromCursor(Cursor cursor) {
        // Every column is looked up by name, and getColumnIndexOrThrow throws if one is missing.
        String body = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.BODY));
        // A null body becomes "" to keep body non-null; the address becomes a sender with no name,
        // so getDisplayName shows the number, and recipients start empty.
        return new Text(
                cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Sms._ID)),
                cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Sms.THREAD_ID)),
                body == null ? "" : body,
                new Contact(cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.ADDRESS)), null),
                new ArrayList<>(),
                cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Sms.DATE)));
    }

    public long getId() {
        return id;
    }

    public long getThreadId() {
        return threadId;
    }

    @NonNull
    public String getBody() {
        return body;
    }

    @Nullable
    Contact getSender() {
        // May be null, as it is for texts made by Builder.
        return sender;
    }

    @NonNull
    public List<Contact> getRecipients() {
        // Returns the stored list itself, so callers' changes affect this Text.
        return recipients;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(threadId);
        dest.writeString(body);
        dest.writeParcelable(sender, flags);
        dest.writeTypedList(recipients);
        dest.writeLong(timestamp);
    }

    public static final class Builder {
        /**
         * A Builder never given a message builds a Text with an empty body.
         */
        private String message = "";
        private final List<Contact> recipients = new ArrayList<>();

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder addRecipient(Contact contact) {
            recipients.add(contact);
            return this;
        }

        public Builder addRecipient(Context context, String number) {
            // Resolves the number through TextManager before adding the contact.
            return addRecipient(TextManager.getInstance(context).lookupContact(number));
        }

        public Text build() {
            // The timestamp is taken when build runs. The built Text holds the builder's own
            // recipients list, so later addRecipient calls change it too.
            return new Text(-1, -1, message, null, recipients, System.currentTimeMillis());
        }
    }
}
