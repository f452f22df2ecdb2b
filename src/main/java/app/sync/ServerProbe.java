/*
 * Fetches a ProbeResponse from the server for the signed-in user and passes it to a listener.
 * start() runs a silent sign-in through GoogleTokenClient. onToken saves the bearer token and
 * starts the AsyncJob. The job's background step calls ServerClient.probeServer, and its finish
 * step hands the result, possibly null, to notifyProbe.
 */
package app.sync;

import responses.ProbeResponse;

import android.content.Context;

import app.async.AsyncJob;

import java.lang.ref.WeakReference;

public class ServerProbe {

    private final WeakReference<Context> contextRef;
    private final ProbeCallback listener;
    private final AsyncJob task;
    private String token = null;

    public interface ProbeCallback {
        void onProbe(ProbeResponse response);
    }

    private ProbeResponse fetchProbe() {
        return new ServerClient(contextRef.get()).probeServer(token);
    }

    private void signIn() {
        new GoogleTokenClient(contextRef.get(), new GoogleTokenClient.TokenCallback() {
            @Override
            public void onToken(String tokenValue) {
                token = tokenValue;
                if (task != null) {
                    task.start();
                }
            }

            // No account means no probe and no callback at all. Unlike UserLoader and
            // UserShareLoader, this class never tells the listener about this case.
            @Override
            public void onNoAccount() {
            }
        }).signIn();
    }

    public ServerProbe(Context context, ProbeCallback listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.task = new AsyncJob.AsyncJobBuilder<ProbeResponse>()
                .doInBackground(this::probeIfSignedIn)
                .doWhenFinished(this::notifyProbe)
                .create();
    }

    private ProbeResponse probeIfSignedIn() {
        if (token == null) {
            return null;
        }
        return fetchProbe();
    }

    private void notifyProbe(ProbeResponse response) {
        if (listener != null) {
            listener.onProbe(response);
        }
    }

    public void start() {
        signIn();
    }
}
