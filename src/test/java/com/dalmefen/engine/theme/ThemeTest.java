/*
 * Tests theme lookups with a fake theme package whose resources answer to only three names. A
 * theme resource is found by the app resource's type and name and used when the theme has it;
 * otherwise the app's own resource is used. This is checked both in the live settings menu and
 * through the static Theme calls. A theme package that is not installed makes everything fall back
 * to the app.
 */
package com.dalmefen.engine.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    private static final String THEME = "com.example.theme";
    /**
     * Ids the fake theme hands out for its three named resources, checked by the overrides and
     * assertions below.
     */
    private static final int ICON = 0x7f7f0001, DIMEN = 0x7f7f0002, SOUND = 0x7f7f0003;

    private final Application app = RuntimeEnvironment.getApplication();
    private ThemeResources themeResources;

    // A theme package's resources: it has the options icon, the ball height and the message sound
    static class ThemeResources extends Resources {
        final Drawable icon = new ColorDrawable(Color.RED);

        ThemeResources(Resources resources) {
            super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        }

        @Override
        public int getIdentifier(String name, String type, String packageName) {
            // Any other package or name gets 0, which Theme treats as the theme not having that
            // resource.
            if (!THEME.equals(packageName)) return 0;
            switch (type + "/" + name) {
                case "drawable/small_icon_options": return ICON;
                case "dimen/ball_height": return DIMEN;
                case "raw/msg": return SOUND;
            }
            return 0;
        }

        @Override
        public Drawable getDrawable(int id, android.content.res.Resources.Theme theme) {
            return id == ICON ? icon : super.getDrawable(id, theme);
        }

        @Override
        public float getDimension(int id) {
            return id == DIMEN ? 99f : super.getDimension(id);
        }
    }

    @Before
    public void installTheme() {
        PackageInfo info = new PackageInfo();
        info.packageName = THEME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = THEME;
        shadowOf(app.getPackageManager()).installPackage(info);
        themeResources = new ThemeResources(app.getResources());
        // Registered under THEME so that Theme's getResourcesForApplication lookup returns this
        // fake.
        ShadowPackageManager.resources.put(THEME, themeResources);
    }

    @After
    public void resetTheme() {
        // Theme keeps the selected package and the cached resources in static fields, so without
        // this reset a test would leak its theme into the next one.
        Theme.setPackageName(null);
    }

    private static int resId(Drawable drawable) {
        // Robolectric records which resource id a drawable was loaded from, so a fallback to the
        // app can be checked by id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void settingsMenuDrawsTheThemeIconsItHasAndTheAppsOwnOtherwise() {
        SAOSettings.setTheme(app, THEME);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.settings).performClick();

        ListView list = activity.findViewById(R.id.settings_menu).findViewById(R.id.list);
        // Items: options (the theme has its icon), help (it hasn't)
        ImageView options = list.getAdapter().getView(0, null, list).findViewById(R.id.image1);
        ImageView help = list.getAdapter().getView(1, null, list).findViewById(R.id.image1);
        // Getting back the very same instance proves the theme was used; the help icon falls back
        // to the app's drawable with the same id.
        assertSame(themeResources.icon, options.getDrawable());
        assertEquals(R.drawable.small_icon_help, resId(help.getDrawable()));
    }

    @Test
    public void fallsBackToTheAppsResourcesByName() throws Exception {
        Theme.setPackageName(THEME);
        assertSame(themeResources, Theme.getResources(app));
        assertEquals(ICON, Theme.getId(app, "drawable", "small_icon_options"));
        // The Res for R.dimen.ball_height resolves to "dimen"/"ball_height", the fake returns
        // DIMEN for it, and getDimension gives 99. For ball_width the fake returns 0, so the app's
        // own dimension is used.
        assertEquals(99f, Theme.getDimen(app, R.dimen.ball_height), 0f);
        assertEquals(app.getResources().getDimension(R.dimen.ball_width), Theme.getDimen(app, R.dimen.ball_width), 0f);
        // msg exists in the theme, so the path uses THEME and SOUND; confirm does not, so its path
        // points at the app's package and id.
        assertEquals("android.resource://" + THEME + "/" + SOUND, Theme.getSoundPath(app, Theme.get(app, R.raw.msg)));
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.confirm,
                Theme.getSoundPath(app, Theme.get(app, R.raw.confirm)));

        // A theme that isn't installed: everything comes from the app
        Theme.setPackageName("com.example.missing");
        // setPackageName clears the cached resources and getResourcesForApplication fails for this
        // package, so getResources and getId fall back to the app's.
        assertSame(app.getResources(), Theme.getResources(app));
        assertEquals(R.drawable.small_icon_options, Theme.getId(app, "drawable", "small_icon_options"));
        assertEquals(R.drawable.small_icon_options, resId(Theme.getDrawable(app, R.drawable.small_icon_options)));

        // A Res named through the resource map survives serialization and still finds the theme's
        Theme.buildResourceMap(R.class);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Its type and name travel with the object, so after reading it back, resolve has nothing
        // to fill in.
        new ObjectOutputStream(bytes).writeObject(Theme.get(R.drawable.small_icon_options));
        Theme.Res res = (Theme.Res) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("small_icon_options", res.getName());
        Theme.setPackageName(THEME);
        assertSame(themeResources.icon, Theme.getDrawable(app, res));
        // help is not in the fake theme, so this drawable comes from the app rather than being the
        // theme's icon.
        assertNotSame(themeResources.icon, Theme.getDrawable(app, R.drawable.small_icon_help));
    }
}
