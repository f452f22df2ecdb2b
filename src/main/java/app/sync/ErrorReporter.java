/*
 * Sends an error message and an exception's stack trace to the server in the background. The
 * constructor turns the exception into text at once. report() then starts an AsyncJob that passes
 * both strings to ServerClient.reportError. No finish step is set, so the server's reply is
 * dropped.
 */
package app.sync;

import android.content.Context;

import com.calsato.android.sync.requests.ReportErrorRequest;

import app.async.AsyncJob;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;

public class ErrorReporter {
    private final WeakReference<Context> contextRef;
    private final String message;
    private final String stackTrace;
    private final AsyncJob task;

    public ErrorReporter(Context context, String message, Exception e) {
        contextRef = new WeakReference<>(context);
        this.message = message;
        // With no exception, the literal text "null" is sent as the trace.
        if (e != null) {
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            stackTrace = writer.toString();
        } else {
            stackTrace = "null";
        }

        this.task = new AsyncJob.AsyncJobBuilder<Void>()
                .doInBackground(this::reportInBackground)
                .create();
    }

    private Void reportInBackground() {
        new ServerClient(contextRef.get()).reportError(new ReportErrorRequest(message, stackTrace));
        return null;
    }

    public void report() {
        task.start();
    }

}
