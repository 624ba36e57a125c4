/*
 * A parcelable value that names a notification thread by its string id. Two threads are equal
 * exactly when their ids are equal, and the id is the only thing written to a parcel or read back
 * from one.
 */
package com.dalmefen.manager.notifications.messages;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;
import androidx.core.util.Preconditions;

import java.util.Locale;

public final class NotificationThread implements Parcelable {
    public static final Creator<NotificationThread> CREATOR = new Creator<NotificationThread>() {
        @Override
        public NotificationThread createFromParcel(Parcel source) {
            return new NotificationThread(source);
        }

        @Override
        public NotificationThread[] newArray(int size) {
            return new NotificationThread[size];
        }
    };

    @NonNull
    private final String id;

    public NotificationThread(@NonNull String id) {
        // Null is rejected here, so a thread built through this constructor always has an id.
        Preconditions.checkArgument(id != null, "id must not be null");
        this.id = id;
    }

    /**
     * Reads back the single string that writeToParcel wrote. If fields are added, the reads must
     * stay in the same order as the writes.
     */
    private NotificationThread(Parcel source) {
        this.id = source.readString();
    }

    @NonNull
    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof check also returns false for a null argument.
        if (!(obj instanceof NotificationThread)) return false;
        return ObjectsCompat.equals(this.id, ((NotificationThread) obj).id);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(id);
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "NotificationThread{id=%s}", id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }
}
