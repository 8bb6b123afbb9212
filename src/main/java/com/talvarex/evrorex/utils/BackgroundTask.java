package com.talvarex.evrorex.utils;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * The base of the app's background jobs: doInBackground runs on a pool thread, onPreExecute,
 * onProgressUpdate and onPostExecute on the main thread, as with {@link AsyncTask}. The pool is
 * read under several static names; all of them are the same executor.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public static final Executor THREAD_POOL_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
    public static final Executor EXECUTOR = THREAD_POOL_EXECUTOR;
    public static final Executor executor = THREAD_POOL_EXECUTOR;
    public static final Executor threadPoolExecutor = THREAD_POOL_EXECUTOR;
    public static final Executor DEFAULT_EXECUTOR = THREAD_POOL_EXECUTOR;

    /** Same as {@link #executeOnExecutor}. */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeTask(Executor exec, Params... params) {
        return executeOnExecutor(exec, params);
    }

    /** Same as {@link #executeOnExecutor}. */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Executor exec, Params... params) {
        return executeOnExecutor(exec, params);
    }

    /** Same as {@link #executeOnExecutor}. */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOn(Executor exec, Params... params) {
        return executeOnExecutor(exec, params);
    }
}
