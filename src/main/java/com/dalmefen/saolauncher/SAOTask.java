package com.dalmefen.saolauncher;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

/**
 * A custom {@link android.os.AsyncTask} that executes on the THREAD_POOL_EXECUTOR where
 * available.
 *
 * @param <T> the type of the parameters sent to the task upon execution.
 * @param <U> the type of the progress units published during the background computation.
 * @param <V> the type of the result of the background computation.
 */
public abstract class SAOTask<T, U, V> extends AsyncTask<T, U, V> {
    public static boolean CANCEL = false;

    /**
     * From Honeycomb on, tasks run in parallel on the thread pool instead of the serial default;
     * older versions use plain execute().
     */
    @SuppressLint("NewApi")
    public void executeAsync(T... params) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            execute(params);
        } else {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }
}
