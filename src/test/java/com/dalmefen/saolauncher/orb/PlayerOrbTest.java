/*
 * Checks the player card opened from the main activity: name, memory and storage bars, phone
 * number and user image when present, those views hidden when absent, and the weather job and
 * reading that need both the pro flag and the location, internet and boot permissions. Each test
 * seeds shadows or preferences first and then opens a fresh MainActivity through openCard, so
 * every assertion reads a card built from the state at that moment. setUp resets the stored user
 * image and the weather set through SnapshotClient, which would otherwise carry over between
 * tests.
 */
package com.dalmefen.saolauncher.orb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.orb.app.AppIcon;
import com.dalmefen.service.weather.AwarenessWeatherService;
import com.google.android.gms.awareness.SnapshotClient;
import com.google.android.gms.awareness.state.Weather;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerOrbTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // READ_PHONE_NUMBERS is granted in every test, so a hidden phone row can only come from
        // having no number set, not from a missing permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        AppIcon.clearDrawable(app, PlayerOrb.USER_IMAGE);
        SnapshotClient.setWeather(null);
    }

    /**
     * Builds a new MainActivity on each call and clicks the player orb; idling lets the menu
     * appear before isShown is asserted.
     */
    private View openCard() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.player).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View card = activity.findViewById(R.id.player_menu);
        assertTrue(card.isShown());
        return card;
    }

    private static boolean shown(View card, int id) {
        return card.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private List<JobInfo> jobs() {
        return app.getSystemService(JobScheduler.class).getAllPendingJobs();
    }

    @Test
    public void cardShowsNameBarsPhoneAndUserImage() {
        SAOSettings.setCustomUsername(app, "Kirito");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4096 MiB total with 1024 MiB free leaves 3072 MiB used, and 3072 / 4096 = 75, the RAM
        // bar's expected progress.
        memory.totalMem = 4096L << 20;
        memory.availMem = 1024L << 20;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // 100 blocks with 40 free and 40 available leave 60 of 100 used, so the sdcard bar reads
        // 60.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 40, 40);
        // The number is expected back as "1-555-123-4567", dashed and without the plus sign.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+15551234567");
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The bitmap is stored before the card opens; assertSame later demands this very bitmap
        // object, not an equal one.
        AppIcon.persistDrawable(app, PlayerOrb.USER_IMAGE, new BitmapDrawable(app.getResources(), image));

        View card = openCard();
        assertEquals("Kirito", text(card, R.id.name));
        assertEquals(75, ((ProgressBar) card.findViewById(R.id.ram_bar)).getProgress());
        assertEquals(60, ((ProgressBar) card.findViewById(R.id.sdcard_bar)).getProgress());
        assertTrue(shown(card, R.id.phone_label));
        assertEquals("1-555-123-4567", text(card, R.id.phone));
        ImageView userImage = card.findViewById(R.id.userimage);
        assertSame(image, ((BitmapDrawable) userImage.getDrawable()).getBitmap());
    }

    @Test
    public void cardHidesWhatItDoesNotHave() {
        // Every permission the weather needs, but no pro licence: nothing scheduled
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET,
                Manifest.permission.RECEIVE_BOOT_COMPLETED);
        // No phone number, stored image or pro flag is set here, so each of these views is
        // expected hidden and no job pending.
        View card = openCard();
        assertFalse(shown(card, R.id.phone));
        assertFalse(shown(card, R.id.phone_label));
        assertNull(((ImageView) card.findViewById(R.id.userimage)).getDrawable());
        assertFalse(shown(card, R.id.weather));
        assertFalse(shown(card, R.id.weather_label));
        assertTrue(jobs().isEmpty());
    }

    @Test
    public void proUserGetsWeatherJobThatFillsTheCard() {
        SAOSettings.setIsPro(app, true);
        // Pro without the permissions still schedules nothing; once they are granted, the next
        // openCard schedules exactly one periodic job for AwarenessWeatherService.
        openCard();
        assertTrue(jobs().isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET,
                Manifest.permission.RECEIVE_BOOT_COMPLETED);
        openCard();
        assertEquals(1, jobs().size());
        JobInfo job = jobs().get(0);
        assertEquals(AwarenessWeatherService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());

        // The temperature is 21.5 only for Celsius and NaN for any other unit, so the Fahrenheit
        // figure later must be converted from the Celsius value; windy plus rainy is expected to
        // pick the rain icon.
        SnapshotClient.setWeather(new Weather() {
            @Override
            public float getTemperature(int unit) {
                return unit == CELSIUS ? 21.5f : Float.NaN;
            }

            @Override
            public int[] getConditions() {
                return new int[] {CONDITION_WINDY, CONDITION_RAINY};
            }
        });
        // onStartJob returns true for work finished later; after idling, the job is finished with
        // no reschedule, the success path.
        AwarenessWeatherService service = Robolectric.setupService(AwarenessWeatherService.class);
        assertTrue(service.onStartJob(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());

        View card = openCard();
        assertTrue(shown(card, R.id.weather_label));
        // The reading is shown with one decimal and a degree sign, and the compound drawable on
        // the left of the text is the rain icon.
        assertEquals("21.5°", text(card, R.id.weather));
        TextView weather = card.findViewById(R.id.weather);
        assertEquals(R.drawable.weather_rain, shadowOf(weather.getCompoundDrawables()[0]).getCreatedFromResId());

        // With "celcius" false, 21.5 × 9 / 5 + 32 = 38.7 + 32 = 70.7, shown as "70.7°"; reopening
        // the card leaves the job count at 1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("celcius", false).commit();
        assertEquals("70.7°", text(openCard(), R.id.weather));
        assertEquals(1, jobs().size());
    }
}
