package app.sync;

import android.content.Context;

import androidx.annotation.NonNull;

import com.calsato.android.utils.AppPreferences;

import g0.a_2;

import java.lang.ref.WeakReference;

import responses.UserResponse;

public class ProbeTask {
    private final WeakReference<Context> contextRef;

    private final Listener listener;
    private final String userToken;
    private final a_2 worker;

    public ProbeTask(@NonNull Context context, Listener listener, String userToken) {
        this.contextRef = new WeakReference<>(context);

        this.listener = listener;
        this.userToken = userToken;

        worker = new a_2.d_2<UserResponse>()
                .b(this::checkAndProbe)
                .c(this::onProbeResult)
                .a();
    }

    // Stores the user UUID from the server response
    private UserResponse fetchProbe() {
        ServerClient sm = new ServerClient(contextRef.get());
        UserResponse response = sm.createUser(userToken, AppPreferences.getAppFirstLaunchTime(contextRef.get()));

        if (response != null) {
            AppPreferences.setUserUuid(contextRef.get(), response.userUuid);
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

    public void cancel() {
        if (worker != null) worker.k();
    }

    public interface Listener {
        void onProbeResult(UserResponse result);
    }
}
