package app.sync;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.calsato.android.sync.requests.SyncCompleteRequest;
import com.calsato.android.utils.AppPreferences;

import g0.a_2;

import java.lang.ref.WeakReference;

import m1.i_2;

import m3.H_2;

/**
 * Sends one sync-complete request for a user. The context is held weakly, and construction also
 * refreshes the stored FCM token.
 */
public class SyncCompleteNotifier {

    private final a_2 requestQueue;
    private final WeakReference contextRef;
    private final SyncCompleteRequest syncRequest;
    private final String userUuid;

    public SyncCompleteNotifier(Context context, String userUuid, SyncCompleteRequest syncRequest) {
        this.contextRef = new WeakReference(context);
        this.userUuid = userUuid;
        this.syncRequest = syncRequest;

        final SyncCompleteNotifier self = this;
        requestQueue = new a_2.d_2()
                .b(() -> self.buildRequest()).a();

        // Runs on construction, independent of send(). The token stored here serves later
        // requests, not the one already built.
        registerPushToken();
    }

    private H_2 buildRequest() {
        // Without a user id no request is built.
        if (this.userUuid == null) {
            return null;
        }
        final ServerClient client = new ServerClient((Context) contextRef.get());
        return client.syncComplete(this.userUuid, this.syncRequest);
    }

    private void onTokenReceived(i_2 task) {
        // On a failed fetch the previously stored token is kept.
        if (!task.m()) {
            Log.d("appSyncCompleteAsync", "Fetching FCM registration token failed", task.h());
            return;
        }

        String token = (String) task.i();

        if (token != null) {
            AppPreferences.setFcmToken((Context) contextRef.get(), token);
        }
    }

    private void registerPushToken() {
        final SyncCompleteNotifier self = this;
        FirebaseMessaging.l().o().c(task -> {
            self.onTokenReceived(task);
        });
    }

    public void send() {
        if (requestQueue != null) {
            requestQueue.k();
        }
    }
}
