/*
 * Deletes the user's server account after a silent Google sign-in and reports a true or false
 * outcome. start() asks GoogleTokenClient for a bearer token. onToken stores it in the shared
 * token field and only then starts the AsyncJob. The job's background step sends deleteUser
 * through a new ServerClient, and its finish step passes the result to notifyResult.
 */
package app.sync;

import android.content.Context;

import app.async.AsyncJob;

import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

public class AccountDeleter {

    /**
     * Held weakly so pending work does not keep the Context alive; get() yields null once the
     * Context has been collected.
     */
    private final WeakReference<Context> contextRef;
    private final AsyncJob task;
    private String token;
    private final DeleteCallback listener;

    public interface DeleteCallback {
        void onResult(boolean success);
    }

    /**
     * Any non-null body counts as success. ServerClient returns null for a non-2xx reply, a
     * network error or a JSON error, so each of those reports false.
     */
    private Boolean checkAccount() {
        ResponseBody result =
                new ServerClient(contextRef.get()).deleteUser(token);
        if (result != null) {
            return true;
        }
        return false;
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

            // With no account the listener is told the deletion did not happen.
            @Override
            public void onNoAccount() {
                notifyResult(false);
            }
        }).signIn();
    }

    public AccountDeleter(Context context, DeleteCallback listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.task = new AsyncJob.AsyncJobBuilder<Boolean>()
                .doInBackground(this::checkIfSignedIn)
                .doWhenFinished(this::notifyResult)
                .create();
    }

    private Boolean checkIfSignedIn() {
        if (token == null) {
            return null;
        }
        return checkAccount();
    }

    public void start() {
        signIn();
    }

    protected void notifyResult(Boolean success) {
        if (listener != null) {
            listener.onResult(success);
        }
    }
}
