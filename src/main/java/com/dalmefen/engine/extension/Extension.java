package com.dalmefen.engine.extension;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dalmefen.engine.extension.v1.ExtensionContextV1;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * An extension package, loaded into the launcher.
 *
 * An extension declares, in its manifest's application tag, the meta-data {@link #META_DATA_EXTENSION}
 * whose value is the full name of the class the launcher loads from the extension's code.
 * That class needs a public empty constructor. Its methods are called via {@link #invoke(String, ReflectionPair[])}.
 */
public class Extension {
    private static final String TAG = "Extension";

    public static final String META_DATA_EXTENSION = "com.dalmefen.saolauncher.EXTENSION";

    private final Context mContext;
    private final Object mExtension;

    private Extension(Context context, Object extension) {
        mContext = context;
        mExtension = extension;
    }

    /**
     * Creates an extension that shares the loaded code of another
     */
    public Extension(Extension ext) {
        this(ext.mContext, ext.mExtension);
    }

    /**
     * Returns every installed extension package
     */
    public static List<App> getApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<App> apps = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (getClassName(info) != null) {
                apps.add(new App(info.loadLabel(pm).toString(), info.packageName));
            }
        }
        return apps;
    }

    /**
     * Loads the extension from the given package
     *
     * @throws InvalidExtensionException if the package is not an extension, or its code cannot be loaded
     */
    public static Extension getExtension(Context context, String packageName) throws InvalidExtensionException {
        String className;
        try {
            className = getClassName(context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA));
        } catch (PackageManager.NameNotFoundException e) {
            throw new InvalidExtensionException(packageName + " is not installed", e);
        }
        if (className == null) {
            throw new InvalidExtensionException(packageName + " is not an extension");
        }

        try {
            Context extensionContext = new ExtensionContextV1(context, packageName);
            Class<?> extensionClass = extensionContext.getClassLoader().loadClass(className);
            return new Extension(extensionContext, extensionClass.newInstance());
        } catch (IllegalArgumentException | ReflectiveOperationException | LinkageError e) {
            throw new InvalidExtensionException("Failed to load " + className + " from " + packageName, e);
        }
    }

    private static String getClassName(ApplicationInfo info) {
        return info.metaData == null ? null : info.metaData.getString(META_DATA_EXTENSION);
    }

    /**
     * The extension package's own context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Calls the extension's public method with the given name and parameters. A method the extension
     * does not have is skipped (returning null); an exception the method throws is passed on.
     */
    public Object invoke(String methodName, ReflectionPair<?>... params) {
        Class<?>[] types = new Class<?>[params.length];
        Object[] values = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            types[i] = params[i].getType();
            values[i] = params[i].getValue();
        }

        try {
            Method method = mExtension.getClass().getMethod(methodName, types);
            return method.invoke(mExtension, values);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            Log.w(TAG, mExtension.getClass().getName() + " cannot run " + methodName, e);
            return null;
        } catch (InvocationTargetException e) {
            throw new RuntimeException(mExtension.getClass().getName() + "." + methodName + " failed", e.getCause());
        }
    }

    /**
     * A parameter of an invoked method: its declared type and value
     */
    public static class ReflectionPair<T> {
        private final Class<T> type;
        private final T value;

        public ReflectionPair(Class<T> type, T value) {
            this.type = type;
            this.value = value;
        }

        public Class<T> getType() {
            return type;
        }

        public T getValue() {
            return value;
        }
    }

    public static class InvalidExtensionException extends Exception {
        public InvalidExtensionException(String message) {
            super(message);
        }

        public InvalidExtensionException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
