/*
 * Tests StoreActivity's catalog list against a local StubServer and its cache in
 * ExtensionsDataSource. AsyncTask work is queued on a PausedExecutorService, so the test decides
 * when background loading runs. settle runs the queued work, then its results on the main looper,
 * then lays out the list so its rows exist as children. One test checks the rows fetched from the
 * store, their price or installed labels, their icons, the cache they are saved to, and a row's
 * market link. The other checks that the cached catalog shows at once and stays when the store
 * cannot be reached.
 */
package com.dalmefen.saolauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.dao.ExtensionsDataSource;
import com.dalmefen.saolauncher.orb.app.App;
import com.dalmefen.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StoreActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds background tasks until runAll is called, instead of running them on their own threads.
     */
    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void setUp() {
        // Set before each test, so the activity's tasks queue on the paused executor rather than
        // the default one.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    // Runs the queued background work, then its results on the UI thread, then lays the list out
    private void settle(ListView list) {
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // getChildCount counts only rows the ListView has laid out, so the list is given an
        // explicit 480 by 800 size first.
        list.layout(0, 0, 480, 800);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsAndCachesTheCatalogFromTheStore() throws Exception {
        // The weather package is installed on the shadow package manager, so its row must read
        // "Installed" instead of a price.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.dalmefen.saolauncher.extension.weather";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(context.getPackageManager()).installPackage(installed);

        // The server is started before the activity so its fetch can reach it. The finally block
        // stops it even when an assertion fails.
        StubServer server = StubServer.start();
        try {
            StoreActivity activity = Robolectric.setupActivity(StoreActivity.class);
            ListView list = activity.getListView();
            // Nothing is cached and no task has run yet, so the list starts empty.
            assertEquals(0, list.getAdapter().getCount());

            // Work queued while the first pass's results run only executes in the second pass.
            settle(list);
            settle(list);
            assertEquals(3, list.getChildCount());
            // Rows are expected in this order: name, then price text, with "Free" for one entry
            // and "Installed" for the installed package.
            String[][] expected = { { "Aincrad Theme", "Free" }, { "Alfheim Theme", "$1.99" }, { "Weather Orb", "Installed" } };
            for (int i = 0; i < expected.length; i++) {
                View row = list.getChildAt(i);
                assertEquals(expected[i][0], text(row, R.id.text1));
                assertEquals(expected[i][1], text(row, R.id.text2));
                BitmapDrawable image = (BitmapDrawable) ((ImageView) row.findViewById(R.id.image1)).getDrawable();
                assertNotNull(image);
                // Each row must show a decoded icon 48 pixels wide.
                assertEquals(48, image.getBitmap().getWidth());
            }

            // A separate data source reads the database to check what the activity cached.
            ExtensionsDataSource datasource = new ExtensionsDataSource(context);
            datasource.open();
            List<App> cached = datasource.getApps();
            datasource.close();
            assertEquals(3, cached.size());
            assertEquals("Alfheim Theme", cached.get(1).getName());
            // The cache keeps the catalog order and the price as a float, so entry 1 is Alfheim at
            // 1.99.
            assertEquals(1.99f, cached.get(1).getPrice(), 0);

            list.performItemClick(list.getChildAt(1), 1, 1);
            // Clicking row 1 starts a market intent for the package of that entry.
            assertEquals("market://details?id=com.dalmefen.saolauncher.theme.alfheim",
                    shadowOf(activity).getNextStartedActivity().getDataString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void showsTheCacheAndKeepsItWhenTheStoreIsDown() {
        // The cache is filled before the activity opens; no server runs in this test, so the store
        // fetch fails.
        App app = new App("Aincrad Theme", "com.dalmefen.saolauncher.theme.aincrad");
        ExtensionsDataSource datasource = new ExtensionsDataSource(context);
        datasource.open();
        datasource.createApps(Collections.singletonList(app));
        datasource.close();

        StoreActivity activity = Robolectric.setupActivity(StoreActivity.class);
        ListView list = activity.getListView();
        // The cached entry is shown before any background work has run.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Aincrad Theme", ((App) list.getAdapter().getItem(0)).getName());

        // After the failed fetch, both the list and the database still hold only the cached entry.
        settle(list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, list.getChildCount());
        datasource.open();
        assertEquals("Aincrad Theme", datasource.getApps().get(0).getName());
        datasource.close();
    }
}
