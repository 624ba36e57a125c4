/*
 * Carries a phone number and an optional name between components as a Parcelable. writeToParcel
 * writes the number and then the name, and CREATOR reads them back in that same order.
 */
package com.dalmefen.textmanager.text;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The person on the other end of a text
 */
public final class Contact implements Parcelable {
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source.readString(), source.readString());
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    @NonNull
    private final String number;
    @Nullable
    private final String name;

    /**
     * Package-private, so contacts are created within this package, such as by Text.fromCursor.
     */
    Contact(@NonNull String number, @Nullable String name) {
        this.number = number;
        this.name = name;
    }

    @NonNull
    public String getNumber() {
        return number;
    }

    /**
     * @return The contact's name, or the number if the contact is unknown
     */
    @NonNull
    public String getDisplayName() {
        // A null name, as in contacts read by Text.fromCursor, shows the number instead.
        return name != null ? name : number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(name);
    }
}
