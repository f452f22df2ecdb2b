/*
 * Runs one background account-creation call and hands the server's UserResponse to the listener
 * when it finishes. The constructor wires checkAndProbe as the AsyncJob's background step and
 * onProbeResult as its finish step, and start() launches the job. With a null user token the
 * background step returns null without contacting the server, so the listener receives null.
 */
package app.sync;

import android.content.Context;

import androidx.annotation.NonNull;

import com.calsato.android.utils.AppPreferences;

import app.async.AsyncJob;

import java.lang.ref.WeakReference;

import responses.UserResponse;

public class ProbeTask {
    /**
     * Held weakly so the pending job does not keep the Context alive; each contextRef.get() may
     * return null once the Context has been collected.
     */
    private final WeakReference<Context> contextRef;

    private final Listener listener;
    private final String userToken;
    private final AsyncJob worker;

    public ProbeTask(@NonNull Context context, Listener listener, String userToken) {
        this.contextRef = new WeakReference<>(context);

        this.listener = listener;
        this.userToken = userToken;

        worker = new AsyncJob.AsyncJobBuilder<UserResponse>()
                .doInBackground(this::checkAndProbe)
                .doWhenFinished(this::onProbeResult)
                .create();
    }

    // Stores the user UUID and e-mail from the server response
    private UserResponse fetchProbe() {
        ServerClient sm = new ServerClient(contextRef.get());
        // Sends the token together with the stored first-launch time; a null response leaves the
        // saved UUID and e-mail untouched and is passed on as is.
        UserResponse response = sm.createUser(userToken, AppPreferences.getAppFirstLaunchTime(contextRef.get()));

        if (response != null) {
            AppPreferences.setUserUuid(contextRef.get(), response.userUuid);
            AppPreferences.setUserEmail(contextRef.get(), response.email);
        }

        return response;
    }

    private UserResponse checkAndProbe() {
        if (userToken == null) return null;

        return fetchProbe();
    }

    private void onProbeResult(UserResponse result) {
        if (listener != null) listener.onProbeResult(result);
    }

    public void start() {
        if (worker != null) worker.start();
    }

    public interface Listener {
        void onProbeResult(UserResponse result);
    }
}
