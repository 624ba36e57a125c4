package com.dalmefen.manager.notifications.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationMessageTest {
    private static Bitmap icon() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        return bitmap;
    }

    private static <T extends Parcelable> T throughParcel(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void buildersRefuseWhatIsMissing() {
        assertThrows(IllegalArgumentException.class, () -> new NotificationContact.Builder().icon(icon()).build());
        assertThrows(IllegalArgumentException.class, () -> new NotificationContact.Builder().name("Kirito").build());
        assertThrows(IllegalArgumentException.class, () -> new NotificationMessage.Builder(null));

        NotificationContact sender = new NotificationContact.Builder().phoneNumber("5550100").icon(icon()).build();
        assertEquals("5550100", sender.getName());
        NotificationThread thread = new NotificationThread("thread-1");
        assertThrows(IllegalArgumentException.class, () -> new NotificationMessage.Builder(thread).sender(sender).body("hi").build());
        assertThrows(IllegalArgumentException.class, () -> new NotificationMessage.Builder(thread).id("1").body("hi").build());
        assertThrows(IllegalArgumentException.class, () -> new NotificationMessage.Builder(thread).id("1").sender(sender).build());
        assertThrows(IllegalArgumentException.class, () -> new NotificationMessage.Builder(thread).timestamp(-1));
    }

    @Test
    public void messageAndContactComeBackEqualThroughParcel() {
        NotificationContact sender = new NotificationContact.Builder()
                .id("7").name("Asuna").email("asuna@example.com").phoneNumber("5550100").icon(icon()).build();
        NotificationMessage message = new NotificationMessage.Builder(new NotificationThread("thread-1"))
                .id("42").sender(sender).body("Link start").image(icon()).timestamp(1000).build();

        NotificationContact contactCopy = throughParcel(sender, NotificationContact.CREATOR);
        assertEquals(sender, contactCopy);
        assertEquals(sender.hashCode(), contactCopy.hashCode());

        NotificationMessage copy = throughParcel(message, NotificationMessage.CREATOR);
        assertEquals(message, copy);
        assertEquals(message.hashCode(), copy.hashCode());
        assertEquals("Asuna", copy.getSender().getName());
        assertEquals(1, copy.getImages().length);
    }
}
