package com.dalmefen.engine.extension;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.io.Serializable;

/**
 * A simple object that contains a name and package for an unknown app. Useful as this object is
 * safe to use across device reboots (so long as you keep the app installed!)
 *
 * Use {@link #getApp(Context, String)} to create one manually.
 */
public class App implements Serializable {
    /**
     * Fixed so that previously serialized instances still deserialize after this class is
     * recompiled.
     */
    private static final long serialVersionUID = -7796311962836649402L;

    private final String name;
    private final String packageName;

    /**
     * Creates an app with a name and its package name
     */
    public App(String name, String packageName){
        this.name = name;
        this.packageName = packageName;
    }

    /**
     * Creates a {@link App} from its package
     */
    public static App getApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent i = pm.getLaunchIntentForPackage(packageName);
        // With no launch intent there is nothing to resolve, so the label lookup is skipped and
        // the package name is used as the name below.
        ResolveInfo info = i == null ? null : pm.resolveActivity(i, 0);

        return new App(info == null ? packageName : info.loadLabel(pm).toString(), packageName);
    }

    /**
     * This apps default name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets an intent that will launch this exact app
     */
    public Intent getIntent(Context context) {
        Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // The result is null when the package has no launcher activity or is not installed.
        // NEW_TASK is required because the context may not be an Activity.
        if (i != null) i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        );
        return i;
    }

    /**
     * This app's package
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns whether or not the given package names exists
     */
    public static boolean doesPackageExists(Context context, String targetPackage){
        try {
            // Flags 0 requests no extra data. The call only serves to throw NameNotFoundException
            // when the package is absent.
            context.getPackageManager().getApplicationInfo(targetPackage, 0);
        } catch(PackageManager.NameNotFoundException e){
            return false;
        }
        return true;
    }
}
