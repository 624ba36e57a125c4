/*
 * Holds one contact for a notification: an optional lookup id, email, phone number and display
 * name, plus a required icon. Instances come either from the Builder, which needs an icon and at
 * least one of name, phone or email, or from a Parcel read back in the same field order that
 * writeToParcel writes. getName and asUri each pick the first present field by a fixed priority,
 * and asPerson combines their results into an androidx Person.
 */
package com.dalmefen.manager.notifications.messages;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.Person;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.util.ObjectsCompat;
import androidx.core.util.Preconditions;

import java.util.Locale;

public final class NotificationContact implements Parcelable {
    public static final Creator<NotificationContact> CREATOR = new Creator<NotificationContact>() {
        @Override
        public NotificationContact createFromParcel(Parcel source) {
            return new NotificationContact(source);
        }

        @Override
        public NotificationContact[] newArray(int size) {
            return new NotificationContact[size];
        }
    };

    @Nullable
    private final String id;
    @Nullable
    private final String email;
    @Nullable
    private final String phoneNumber;
    @Nullable
    private final String name;
    @NonNull
    private final Bitmap icon;

    /**
     * Private, so callers outside the class must go through the Builder and its checks, or through
     * CREATOR.
     */
    private NotificationContact(@Nullable String id, @Nullable String email,
                                @Nullable String phoneNumber, @Nullable String name, @NonNull Bitmap icon) {
        this.id = id;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.name = name;
        this.icon = icon;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them (id, email, phone, name,
     * icon), or every later field is read into the wrong place.
     */
    private NotificationContact(Parcel source) {
        this.id = source.readString();
        this.email = source.readString();
        this.phoneNumber = source.readString();
        this.name = source.readString();
        this.icon = source.readParcelable(Bitmap.class.getClassLoader());
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @NonNull
    public String getName() {
        // Falls back from name to phone to email; for example, a null name and phone "555" gives
        // "555". Builder-made contacts have at least one of these, so the throw is reached only
        // when all three are null.
        if (name != null) return name;
        if (phoneNumber != null) return phoneNumber;
        if (email != null) return email;
        throw new IllegalStateException("No name found");
    }

    @NonNull
    public Bitmap getIcon() {
        return icon;
    }

    /**
     * @return Returns a uri that represents this contact. If an ID exists,
     * ContactsContract.Contacts.CONTENT_LOOKUP_URI will be used.
     * If a phone exists, "tel:" will be used.
     * If an email exists, "mailto:" will be used.
     * Otherwise, returns null.
     */
    @Nullable
    Uri asUri() {
        // The id takes priority over phone and email: with id "abc" the result is the lookup URI
        // followed by "/abc", and phone "555" with no id gives "tel:555".
        if (id != null) return Uri.parse(ContactsContract.Contacts.CONTENT_LOOKUP_URI + "/" + this.id);
        if (phoneNumber != null) return Uri.parse("tel:" + phoneNumber);
        if (email != null) return Uri.parse("mailto:" + email);
        return null;
    }

    @NonNull
    Person asPerson() {
        Person.Builder person = new Person.Builder();
        person.setName(getName());
        person.setIcon(IconCompat.createWithBitmap(getIcon()));
        // Only the lookup id serves as the person's key; a contact with just a phone or email gets
        // no key but still gets a tel: or mailto: uri below.
        if (id != null) {
            person.setKey(getId());
        }
        Uri uri = asUri();
        if (uri != null) {
            person.setUri(uri.toString());
        }
        return person.build();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof NotificationContact)) return false;
        NotificationContact other = (NotificationContact) obj;

        // Icons are compared by pixel content with sameAs, not by reference, so two separately
        // decoded copies of one image match.
        return ObjectsCompat.equals(this.id, other.id)
                && ObjectsCompat.equals(this.email, other.email)
                && ObjectsCompat.equals(this.phoneNumber, other.phoneNumber)
                && ObjectsCompat.equals(this.name, other.name)
                && this.icon.sameAs(other.icon);
    }

    @Override
    public int hashCode() {
        // The icon is left out of the hash: equal contacts still hash alike because the other four
        // fields must match, and contacts that differ only in icon simply collide.
        return ObjectsCompat.hash(id, email, phoneNumber, name);
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "NotificationContact{id=%s,email=%s,phone=%s,name=%s,icon=%s}", id, email, phoneNumber, name, icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.email);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.name);
        // The order of these writes defines the parcel layout that the Parcel constructor reads
        // back.
        dest.writeParcelable(this.icon, this.icon.describeContents());
    }

    /**
     * Returns true as soon as any argument is non-null; with no arguments, or only nulls, it
     * returns false.
     */
    private static boolean oneOf(Object... objs) {
        for (Object obj : objs) {
            if (obj != null) {
                return true;
            }
        }
        return false;
    }

    public static final class Builder {
        private String id;
        private String email;
        private String phoneNumber;
        private String name;
        private Bitmap icon;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder phoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder icon(Bitmap icon) {
            this.icon = icon;
            return this;
        }

        public NotificationContact build() {
            // The id does not count toward this check, so a builder with only an id set fails here
            // with IllegalArgumentException.
            Preconditions.checkArgument(oneOf(email, phoneNumber, name), "one of name, email, or phoneNumber must be set");
            Preconditions.checkArgument(icon != null, "icon must be set");
            return new NotificationContact(this.id, this.email, this.phoneNumber, this.name, this.icon);
        }
    }
}
