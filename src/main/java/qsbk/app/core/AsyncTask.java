package qsbk.app.core;

import java.util.concurrent.Executor;

/**
 * The app's AsyncTask: the platform one, with its pool reachable under this name.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
    public static final Executor THREAD_POOL_EXECUTOR = android.os.AsyncTask.THREAD_POOL_EXECUTOR;
}
