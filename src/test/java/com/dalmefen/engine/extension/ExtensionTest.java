/*
 * Tests extension discovery and loading against Robolectric's package manager. Packages are
 * installed with or without the extension meta-data, then listed, loaded and invoked. The tests
 * check that only tagged packages count as extensions, and that missing methods yield null while
 * thrown errors come back wrapped. They also check that each kind of bad package is rejected with
 * its name in the message.
 */
package com.dalmefen.engine.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.dalmefen.engine.extension.sao.SAOExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {
    public static final String SAMPLE = "com.dalmefen.extension.sample";

    // Installs a package, as Robolectric's package manager holds it; className != null makes it an extension
    public static void install(String packageName, String label, String className) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // Without a class name no meta-data bundle is set, so getClassName finds null and the
        // package is not an extension.
        if (className != null) {
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putString(Extension.META_DATA_EXTENSION, className);
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void getAppsListsPackagesNamingAnExtensionClass() {
        install(SAMPLE, "Sample", "com.dalmefen.extension.sample.SampleExtension");
        install("com.example.plain", "Plain", null);
        List<App> apps = Extension.getApps(RuntimeEnvironment.getApplication());
        assertEquals(1, apps.size());
        assertEquals(SAMPLE, apps.get(0).getPackageName());
        assertEquals("Sample", apps.get(0).getName());
    }

    @Test
    public void invokeSkipsMissingMethodsAndPassesOnFailures() throws Exception {
        install(SAMPLE, "Sample", "com.dalmefen.extension.sample.SampleExtension");
        SAOExtension ext = SAOExtension.getSAOExtension(RuntimeEnvironment.getApplication(), SAMPLE);
        assertEquals("sample_extension", ext.getImage());
        assertNull(ext.invoke("noSuchMethod"));
        // getMethod matches exact parameter types, so a call with an Integer parameter finds no
        // method and is skipped like a missing one.
        assertNull(ext.invoke("setSide", new Extension.ReflectionPair<>(Integer.class, 1)));
        try {
            // The call with a null context is expected to fail inside the extension, so the
            // NullPointerException arrives as the cause of invoke's RuntimeException.
            ext.getView(null);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof NullPointerException);
        }
    }

    @Test
    public void getAppNamesAPackageWithoutLauncherByItsPackage() {
        install("com.example.plain", "Plain", null);
        // The label "Plain" is not expected here; the name must be the package name.
        assertEquals("com.example.plain", App.getApp(RuntimeEnvironment.getApplication(), "com.example.plain").getName());
    }

    @Test
    public void invalidExtensions() {
        install("com.example.plain", "Plain", null);
        install("com.example.broken", "Broken", "com.example.broken.Missing");
        // Covers the three failures in turn: a package that is not installed, one installed
        // without the meta-data, and one naming a class that cannot be loaded.
        for (String pkg : new String[]{"com.example.absent", "com.example.plain", "com.example.broken"}) {
            try {
                Extension.getExtension(RuntimeEnvironment.getApplication(), pkg);
                fail(pkg);
            } catch (Extension.InvalidExtensionException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(pkg));
            }
        }
    }
}
