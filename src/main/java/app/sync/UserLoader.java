/*
 * Loads the server's UserResponse for the account signed in on the device. start() gets a bearer
 * token from GoogleTokenClient. onToken stores it and starts the AsyncJob, which calls
 * ServerClient.getUser in the background and passes the result to notifyUser. The listener gets
 * two distinct outcomes: onSignInFailed when there is no account, and onUser with null when the
 * server call fails.
 */
package app.sync;

import android.content.Context;

import responses.UserResponse;

import app.async.AsyncJob;

import java.lang.ref.WeakReference;

public class UserLoader {

    private final WeakReference<Context> contextRef;
    private final UserCallback listener;
    private final AsyncJob task;
    private String token = null;

    public interface UserCallback {
        void onUser(UserResponse user);

        void onSignInFailed();
    }

    private UserResponse fetchUser() {
        return new ServerClient(contextRef.get()).getUser(token);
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

            @Override
            public void onNoAccount() {
                if (listener != null) {
                    listener.onSignInFailed();
                }
            }
        }).signIn();
    }

    public UserLoader(Context context, UserCallback listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.task = new AsyncJob.AsyncJobBuilder<UserResponse>()
                .doInBackground(this::userIfSignedIn)
                .doWhenFinished(this::notifyUser)
                .create();
    }

    /**
     * The token is null only if the job runs before onToken. That does not happen through start(),
     * because the job is started from onToken after the token is set.
     */
    private UserResponse userIfSignedIn() {
        if (token == null) {
            return null;
        }
        return fetchUser();
    }

    private void notifyUser(UserResponse response) {
        if (listener != null) {
            listener.onUser(response);
        }
    }

    public void start() {
        signIn();
    }
}
