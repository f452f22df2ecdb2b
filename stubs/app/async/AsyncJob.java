/*
 * Replacement for the AsyncJob library (not served here), written from the app's callers:
 * a job built with AsyncJobBuilder runs its background action on a worker thread and hands the
 * result to its finished action on the main looper.
 */
package app.async;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AsyncJob<JobResult> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "AsyncJob");
        thread.setDaemon(true);
        return thread;
    });

    public interface AsyncAction<ActionResult> {
        ActionResult doAsync();
    }

    public interface AsyncResultAction<ActionResult> {
        void onResult(ActionResult result);
    }

    private AsyncAction<JobResult> actionInBackground;
    private AsyncResultAction<JobResult> actionOnMainThread;
    private Future<?> future;
    private volatile boolean cancelled;

    /** Runs the background action on a worker thread, then the finished action on the main thread. */
    public void start() {
        cancelled = false;
        future = EXECUTOR.submit(() -> {
            JobResult result;
            try {
                result = actionInBackground.doAsync();
            } catch (RuntimeException e) {
                // The job ends here and its finished action is not called.
                Log.e("AsyncJob", "background action failed", e);
                throw e;
            }
            if (actionOnMainThread != null && !cancelled) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!cancelled) actionOnMainThread.onResult(result);
                });
            }
        });
    }

    /** Stops the running job; its finished action is not called. */
    public void cancel() {
        cancelled = true;
        if (future != null) future.cancel(true);
    }

    public static class AsyncJobBuilder<JobResult> {
        private AsyncAction<JobResult> asyncAction;
        private AsyncResultAction<JobResult> asyncResultAction;

        public AsyncJobBuilder<JobResult> doInBackground(AsyncAction<JobResult> action) {
            asyncAction = action;
            return this;
        }

        public AsyncJobBuilder<JobResult> doWhenFinished(AsyncResultAction<JobResult> action) {
            asyncResultAction = action;
            return this;
        }

        public AsyncJob<JobResult> create() {
            AsyncJob<JobResult> job = new AsyncJob<>();
            job.actionInBackground = asyncAction;
            job.actionOnMainThread = asyncResultAction;
            return job;
        }
    }
}
