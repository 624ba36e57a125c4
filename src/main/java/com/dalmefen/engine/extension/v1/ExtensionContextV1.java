package com.dalmefen.engine.extension.v1;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

public class ExtensionContextV1 extends ContextWrapper {
    /**
     * Loads the context of an extension package.
     *
     * @throws IllegalArgumentException if the extension cannot be loaded
     */
    public ExtensionContextV1(Context context, String packageName) throws IllegalArgumentException {
        super(createExtensionContext(context, packageName));
    }

    private static Context createExtensionContext(Context context, String packageName) throws IllegalArgumentException {
        try {
            // CONTEXT_INCLUDE_CODE makes the extension's classes loadable. CONTEXT_IGNORE_SECURITY
            // lets code from a package with a different user id be included.
            Context gotContext = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);

            // Report the correct configuration so screen sizes get resolved correctly
            gotContext.getResources().updateConfiguration(new Configuration(context.getResources().getConfiguration()), context.getResources().getDisplayMetrics());

            return gotContext;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Extension", "Failed to create extension context", e);
            // Callers get a bare IllegalArgumentException. The underlying cause is only written to
            // the log under the "Extension" tag.
            throw new IllegalArgumentException();
        }
    }
}
