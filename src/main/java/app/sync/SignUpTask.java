package app.sync;

import android.content.Context;

import androidx.annotation.NonNull;

import com.calsato.android.utils.AppPreferences;

import g0.a_2;

import java.lang.ref.WeakReference;

import responses.SubscriptionResponse;

public class SignUpTask {
    private final WeakReference<Context> contextRef;

    private final String username;
    private final String password;
    private final Callback listener;
    private final a_2 worker;
    private String token = null;

    public SignUpTask(@NonNull Context context, String username, String password, Callback listener) {
        this.contextRef = new WeakReference<>(context);

        this.username = username;
        this.password = password;

        this.listener = listener;

        // save these immediately
        AppPreferences.setPurchaseComplete(context, false);
        AppPreferences.setPurchaseToken(context, username);
        AppPreferences.setPurchaseSku(context, password);

        worker = new a_2.d_2<Boolean>()
                .b(this::checkAndRegister)
                .c(this::onRegisterResult)
                .a();
    }

    private Boolean performRegister() {
        ServerClient sm = new ServerClient(contextRef.get());
        SubscriptionResponse ss = sm.updateSubscription(token, username, password);

        return ss != null;
    }

    // Fetches the auth token first; the worker only starts once a token has arrived.
    private void requestToken() {
        AuthTokenClient signInClient = new AuthTokenClient(contextRef.get(), new AuthTokenClient.TokenCallback() {
            @Override
            public void onToken(String token) {
                SignUpTask.this.token = token;

                if (worker != null) worker.k();
            }

            @Override
            public void onNoAccount() {
                // do nothing
            }
        });

        signInClient.signIn();
    }

    private Boolean checkAndRegister() {
        if (token == null) {
            return null;
        }

        return performRegister();
    }

    private void onRegisterResult(Boolean result) {
        AppPreferences.setPurchaseComplete(contextRef.get(), result);
        if (result) {
            AppPreferences.setPurchaseToken(contextRef.get(), null);
            AppPreferences.setPurchaseSku(contextRef.get(), null);
        }
        if (listener != null) listener.onRegisterFinished(result);
    }

    public void start() {
        requestToken();
    }

    public interface Callback {
        void onRegisterFinished(boolean success);
    }
}
