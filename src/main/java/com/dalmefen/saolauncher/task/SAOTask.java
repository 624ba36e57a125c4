/*
 * executeAsync runs subclass tasks on AsyncTask's thread pool, allowing parallel execution.
 */
package com.dalmefen.saolauncher.task;

import android.os.AsyncTask;

public abstract class SAOTask<K, V, S> extends AsyncTask<K, V, S> {

    @SafeVarargs
    public final void executeAsync(K... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
