/*
 * Represents one message in a NotificationThread: an id, a sender contact, body text, zero or more
 * images, an optional dismiss PendingIntent and a timestamp. The Builder fills defaults and checks
 * the required fields. writeToParcel and the Parcel constructor move a message across process
 * boundaries in one fixed field order. compareTo orders messages by timestamp alone, while equals
 * compares images by pixel content and every other field through its own equals.
 */
package com.dalmefen.manager.notifications.messages;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.core.util.Preconditions;

import java.util.Arrays;
import java.util.Locale;

public final class NotificationMessage implements Parcelable, Comparable<NotificationMessage> {
    public static final Creator<NotificationMessage> CREATOR = new Creator<NotificationMessage>() {
        @Override
        public NotificationMessage createFromParcel(Parcel source) {
            return new NotificationMessage(source);
        }

        @Override
        public NotificationMessage[] newArray(int size) {
            return new NotificationMessage[size];
        }
    };

    @NonNull
    private final NotificationThread notificationThread;
    @NonNull
    private final String id;
    @NonNull
    private final NotificationContact sender;
    @NonNull
    private final String body;
    /**
     * May be empty, and may hold null entries when they are passed through Builder.images;
     * sameImages and writeToParcel both allow for null slots.
     */
    @NonNull
    private final Bitmap[] images;
    @Nullable
    private final PendingIntent onDismissIntent;
    /**
     * Milliseconds from System.currentTimeMillis by default; Builder.timestamp rejects negative
     * values.
     */
    private final long timestamp;

    private NotificationMessage(@NonNull NotificationThread notificationThread, @NonNull String id,
                                @NonNull NotificationContact sender, @NonNull String body, @NonNull Bitmap[] images,
                                @Nullable PendingIntent onDismissIntent, long timestamp) {
        this.notificationThread = notificationThread;
        this.id = id;
        this.sender = sender;
        this.body = body;
        this.images = images;
        this.onDismissIntent = onDismissIntent;
        this.timestamp = timestamp;
    }

    /**
     * Reads in the same order writeToParcel writes: thread, id, sender, body, image count and
     * images, dismiss intent, timestamp. Moving any one field shifts every field read after it.
     */
    private NotificationMessage(Parcel source) {
        this.notificationThread = source.readParcelable(NotificationThread.class.getClassLoader());
        this.id = source.readString();
        this.sender = source.readParcelable(NotificationContact.class.getClassLoader());
        this.body = source.readString();

        // The count written first sizes the array, so a count of 0 yields an empty array rather
        // than null.
        int length = source.readInt();
        this.images = new Bitmap[length];
        for (int i = 0; i < length; i++) {
            this.images[i] = source.readParcelable(Bitmap.class.getClassLoader());
        }

        this.onDismissIntent = source.readParcelable(PendingIntent.class.getClassLoader());
        this.timestamp = source.readLong();
    }

    @NonNull
    public NotificationThread getNotificationThread() {
        return notificationThread;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public NotificationContact getSender() {
        return sender;
    }

    @NonNull
    public String getBody() {
        return body;
    }

    @NonNull
    public Bitmap[] getImages() {
        return images;
    }

    @Nullable
    public PendingIntent getOnDismissIntent() {
        return onDismissIntent;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof NotificationMessage)) return false;
        NotificationMessage other = (NotificationMessage) obj;

        return ObjectsCompat.equals(this.notificationThread, other.notificationThread)
                && ObjectsCompat.equals(this.id, other.id)
                && ObjectsCompat.equals(this.sender, other.sender)
                && ObjectsCompat.equals(this.body, other.body)
                && sameImages(this.images, other.images)
                && ObjectsCompat.equals(this.onDismissIntent, other.onDismissIntent)
                && ObjectsCompat.equals(this.timestamp, other.timestamp);
    }

    @Override
    public int hashCode() {
        // Only the image count is hashed, not the pixels, so messages that sameImages treats as
        // equal always hash alike.
        return ObjectsCompat.hash(notificationThread, id, sender, body, images.length, onDismissIntent, timestamp);
    }

    /**
     * Both arrays must be non-null. A null entry matches only a null entry at the same index, and
     * non-null entries are compared by pixels with sameAs.
     */
    private static boolean sameImages(Bitmap[] a, Bitmap[] b) {
        if (a.length != b.length) return false;
        for (int i = 0; i < a.length; i++) {
            if (a[i] == null ? b[i] != null : !a[i].sameAs(b[i])) return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "NotificationMessage{thread=%s,id=%s,sender=%s,body=%s,images=%s,dismissIntent=%s,timestamp=%s}", notificationThread, id, sender, body, Arrays.toString(images), onDismissIntent, timestamp);
    }

    @Override
    public int compareTo(@NonNull NotificationMessage o) {
        // Ascending by timestamp, so earlier messages sort first; two messages with the same
        // timestamp return 0 even when equals is false.
        return Long.compare(this.timestamp, o.timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(notificationThread, notificationThread.describeContents());
        dest.writeString(id);
        dest.writeParcelable(sender, sender.describeContents());
        dest.writeString(body);

        dest.writeInt(images.length);
        for (Bitmap image : images) {
            // A null image is written with flags 0, and writeParcelable records the null so that
            // readParcelable returns null for that slot.
            dest.writeParcelable(image, image == null ? 0 : image.describeContents());
        }

        // The dismiss intent is optional, so a null value is written with flags 0 in the same way.
        dest.writeParcelable(onDismissIntent, onDismissIntent != null ? onDismissIntent.describeContents() : 0);
        dest.writeLong(timestamp);
    }

    public static final class Builder {
        private final NotificationThread notificationThread;
        private String id;
        private NotificationContact sender;
        private String body;
        /**
         * Defaults to no images, so build passes an empty array rather than null when no image is
         * set.
         */
        private Bitmap[] images = new Bitmap[0];
        @Nullable
        private PendingIntent onDismissIntent;
        /**
         * Captured when the Builder is created, not when build runs, so a builder that is held for
         * a while stamps the earlier time.
         */
        private long timestamp = System.currentTimeMillis();

        public Builder(NotificationThread notificationThread) {
            Preconditions.checkArgument(notificationThread != null, "notificationThread must not be null");
            this.notificationThread = notificationThread;
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder sender(NotificationContact sender) {
            this.sender = sender;
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        /**
         * Replaces any images set earlier: one bitmap gives a one-element array, and null clears
         * the images to an empty array.
         */
        public Builder image(@Nullable Bitmap image) {
            if (image == null) {
                this.images = new Bitmap[0];
            } else {
                this.images = new Bitmap[1];
                this.images[0] = image;
            }
            return this;
        }

        /**
         * The array is stored as passed, not copied, so later changes the caller makes to it show
         * up in the built message.
         */
        public Builder images(Bitmap... images) {
            Preconditions.checkArgument(images != null, "images must not be null");
            this.images = images;
            return this;
        }

        public Builder setOnDismissIntent(@Nullable PendingIntent onDismissIntent) {
            this.onDismissIntent = onDismissIntent;
            return this;
        }

        public Builder timestamp(long timestamp) {
            // Zero is accepted; a negative value throws IllegalArgumentException.
            Preconditions.checkArgument(timestamp >= 0, "timestamp must be positive");
            this.timestamp = timestamp;
            return this;
        }

        public NotificationMessage build() {
            // The thread is already checked in the constructor, and images, dismiss intent and
            // timestamp have defaults, so only id, sender and body can still be missing here.
            Preconditions.checkArgument(id != null, "id must be set");
            Preconditions.checkArgument(sender != null, "sender must be set");
            Preconditions.checkArgument(body != null, "body must be set");
            return new NotificationMessage(this.notificationThread, this.id, this.sender, this.body, this.images, this.onDismissIntent, this.timestamp);
        }
    }
}
