/*
 * Sends a sign-in (lifetime update) request to the server once an auth token is available, and
 * records progress in app preferences. The constructor marks the purchase incomplete, stores the
 * username and password under the purchase SKU and token keys, and builds an AsyncJob of
 * checkAndLogin followed by onLoginResult. start() only requests a token; the token callback saves
 * it and then starts the job. If no account is found, the job never runs.
 */
package app.sync;

import android.content.Context;

import androidx.annotation.NonNull;

import com.calsato.android.utils.AppPreferences;

import app.async.AsyncJob;

import java.lang.ref.WeakReference;

import responses.LifetimeResponse;

public class SignInTask {
    private final WeakReference<Context> contextRef;

    private final String username;
    private final String password;
    private final Callback listener;
    private final AsyncJob worker;
    /**
     * Written by the token callback just before worker.start(), and read by checkAndLogin on the
     * background thread.
     */
    private String token = null;

    public SignInTask(@NonNull Context context, String username, String password, Callback listener) {
        this.contextRef = new WeakReference<>(context);

        this.username = username;
        this.password = password;

        this.listener = listener;

        // save these immediately
        AppPreferences.setPurchaseComplete(context, false);
        AppPreferences.setPurchaseToken(context, password);
        AppPreferences.setPurchaseSku(context, username);

        worker = new AsyncJob.AsyncJobBuilder<Boolean>()
                .doInBackground(this::checkAndLogin)
                .doWhenFinished(this::onLoginResult)
                .create();
    }

    private Boolean performLogin() {
        ServerClient sm = new ServerClient(contextRef.get());
        LifetimeResponse ss = sm.updateLifetime(token, username, password);

        // Any non-null response counts as success; its fields are not inspected.
        return ss != null;
    }

    // Fetches the auth token first; the worker only starts once a token has arrived.
    private void requestToken() {
        GoogleTokenClient signInClient = new GoogleTokenClient(contextRef.get(), new GoogleTokenClient.TokenCallback() {
            @Override
            public void onToken(String token) {
                SignInTask.this.token = token;

                if (worker != null) worker.start();
            }

            @Override
            public void onNoAccount() {
                // do nothing
            }
        });

        signInClient.signIn();
    }

    private Boolean checkAndLogin() {
        if (token == null) {
            return null;
        }

        return performLogin();
    }

    private void onLoginResult(Boolean result) {
        AppPreferences.setPurchaseComplete(contextRef.get(), result);
        if (result) {
            AppPreferences.setPurchaseToken(contextRef.get(), null);
            AppPreferences.setPurchaseSku(contextRef.get(), null);
        }
        // The listener is called after the preferences have been updated, whatever the result.
        if (listener != null) listener.onLoginFinished(result);
    }

    public void start() {
        requestToken();
    }

    public interface Callback {
        void onLoginFinished(boolean success);
    }
}
