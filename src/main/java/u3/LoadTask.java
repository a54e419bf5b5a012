/*
 * Minimal background task. execute marks the task as running, calls onPreExecute on the calling
 * thread, runs doInBackground on a shared cached thread pool, and posts onPostExecute back to the
 * main looper. Callers and tests can poll getStatus to see when the post-execute step is done.
 */
package u3;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * doInBackground runs on a worker thread, the other steps on the main thread; FINISHED comes after onPostExecute.
 */
public abstract class LoadTask<Params, Progress, Result> {

    public enum LoadStatus {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Shared by all tasks; a cached pool starts threads as needed, so several loads can run at
     * once.
     */
    private static final Executor WORKERS = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because it is written on the main thread and after the post, and may be read from
     * any thread.
     */
    private volatile LoadStatus status = LoadStatus.PENDING;

    public final LoadStatus getStatus() {
        return status;
    }

    @SafeVarargs
    public final LoadTask<Params, Progress, Result> execute(final Params... params) {
        status = LoadStatus.RUNNING;
        onPreExecute();
        WORKERS.execute(() -> {
            final Result result = doInBackground(params);
            // The worker's result is handed over through the posted lambda, so onPostExecute
            // receives it on the main thread.
            mainHandler.post(() -> {
                onPostExecute(result);
                status = LoadStatus.FINISHED;
            });
        });
        return this;
    }

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    public void onProgressUpdate(Progress... values) {
    }
}
