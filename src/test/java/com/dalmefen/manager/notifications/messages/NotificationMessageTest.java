/*
 * Checks that the contact and message builders reject incomplete input, and that a fully built
 * message comes back from a Parcel equal to the original with the same hash. JUnit 4 creates a new
 * instance for each test method, so each test gets a fresh icon bitmap and thread even though the
 * second test recolours the icon.
 */
package com.dalmefen.manager.notifications.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationMessageTest {
    private final Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    private final NotificationThread thread = new NotificationThread("thread-1");

    @Test
    public void buildersRefuseWhatIsMissing() {
        // A contact needs the icon and a name source: the first build has only the icon, and the
        // second has only a name.
        assertThrows(IllegalArgumentException.class, () -> new NotificationContact.Builder().icon(icon).build());
        assertThrows(IllegalArgumentException.class, () -> new NotificationContact.Builder().name("Kirito").build());
        // With no name given, getName falls back to the phone number, as the next assertion shows.
        NotificationContact sender = new NotificationContact.Builder().phoneNumber("5550100").icon(icon).build();
        assertEquals("5550100", sender.getName());

        // A message needs a thread at construction, then an id, a sender and a body at build; each
        // of the following lines drops one of them.
        assertThrows(IllegalArgumentException.class, () -> new NotificationMessage.Builder(null));
        assertThrows(IllegalArgumentException.class, () -> new NotificationMessage.Builder(thread).sender(sender).body("hi").build());
        assertThrows(IllegalArgumentException.class, () -> new NotificationMessage.Builder(thread).id("1").body("hi").build());
        assertThrows(IllegalArgumentException.class, () -> new NotificationMessage.Builder(thread).id("1").sender(sender).build());
        // A negative timestamp is rejected by the timestamp setter itself, before build is
        // reached.
        assertThrows(IllegalArgumentException.class, () -> new NotificationMessage.Builder(thread).timestamp(-1));
    }

    @Test
    public void messageComesBackEqualThroughParcel() {
        icon.eraseColor(0xFF0000FF);
        NotificationMessage message = new NotificationMessage.Builder(thread).id("42").body("Link start").image(icon)
                .sender(new NotificationContact.Builder().id("7").name("Asuna").email("a@example.com").icon(icon).build())
                .timestamp(1000).build();
        Parcel parcel = Parcel.obtain();
        message.writeToParcel(parcel, 0);
        // Rewinding to position 0 makes createFromParcel read from the start; without it, reading
        // would begin past the written data.
        parcel.setDataPosition(0);
        NotificationMessage copy = NotificationMessage.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // Both equals and hashCode must match on everything the parcel carries, including the
        // sender with its own icon.
        assertEquals(message, copy);
        assertEquals(message.hashCode(), copy.hashCode());
    }
}
