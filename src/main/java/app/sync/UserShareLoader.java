/*
 * Requests an InviteResponse for the signed-in user and delivers it to a ShareCallback. start()
 * signs in silently through GoogleTokenClient. onToken keeps the bearer token and starts the
 * AsyncJob, which calls ServerClient.addUserShare in the background and passes the reply to
 * notifyShare.
 */
package app.sync;

import android.content.Context;

import responses.InviteResponse;

import app.async.AsyncJob;

import java.lang.ref.WeakReference;

public class UserShareLoader {

    private final WeakReference<Context> contextRef;
    private final ShareCallback listener;
    private final AsyncJob task;
    private String token = null;

    public interface ShareCallback {
        void onShare(InviteResponse response);
    }

    private InviteResponse fetchShare() {
        return new ServerClient(contextRef.get()).addUserShare(token);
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

            // Without an account the listener is told the request failed.
            @Override
            public void onNoAccount() {
                notifyShare(null);
            }
        }).signIn();
    }

    public UserShareLoader(Context context, ShareCallback listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.task = new AsyncJob.AsyncJobBuilder<InviteResponse>()
                .doInBackground(this::shareIfSignedIn)
                .doWhenFinished(this::notifyShare)
                .create();
    }

    private InviteResponse shareIfSignedIn() {
        if (token == null) {
            return null;
        }
        return fetchShare();
    }

    /**
     * onShare(null) arrives both when there is no account and when the server call fails, so the
     * listener cannot tell the two apart. With no account, it may arrive synchronously inside
     * start().
     */
    private void notifyShare(InviteResponse response) {
        if (listener != null) {
            listener.onShare(response);
        }
    }

    public void start() {
        signIn();
    }
}
