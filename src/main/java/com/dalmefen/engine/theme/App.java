/*
 * Wraps an installed app as a serializable pair of label and package name, and turns it back into
 * a launch intent. getApp reads the label the package manager resolves for the package's launch
 * activity. getIntent asks the package manager for that launch intent again on each call.
 */
package com.dalmefen.engine.theme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.io.Serializable;

public class App implements Serializable {
    /**
     * Fixed so that serialized App instances stay readable across builds of this class.
     */
    private static final long serialVersionUID = -7796311962836649402L;
    private final String name;
    private final String packageName;

    public App(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public static boolean doesPackageExists(Context context, String targetPackage) {
        try {
            // Throws NameNotFoundException when no app with this package name is installed; the
            // returned info itself is not needed.
            context.getPackageManager().getApplicationInfo(targetPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static App getApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ResolveInfo info = pm.resolveActivity(pm.getLaunchIntentForPackage(packageName), 0);
        return new App(info.loadLabel(pm).toString(), packageName);
    }

    public String getName() {
        return name;
    }

    public Intent getIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // NEW_TASK lets a non-activity context start the intent, MULTIPLE_TASK with NEW_TASK
        // allows a fresh task even if one exists, and RESET_TASK_IF_NEEDED returns an existing
        // task to its launch state.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    public String getPackageName() {
        return packageName;
    }
}
