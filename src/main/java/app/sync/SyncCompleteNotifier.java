/*
 * Sends a sync-complete report for one user to the server through a background job, and fetches
 * the Firebase Cloud Messaging token as soon as it is constructed. The request runs only when
 * send() starts the job. The token result arrives on its own and is written to AppPreferences for
 * later reports; it does not change the request built for this instance.
 */
package app.sync;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calsato.android.sync.requests.SyncCompleteRequest;
import com.calsato.android.utils.AppPreferences;

import app.async.AsyncJob;

import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

public class SyncCompleteNotifier {

    private final AsyncJob requestQueue;
    /**
     * Held weakly so a pending job or token listener does not keep the context alive; get() can
     * return null once it is collected.
     */
    private final WeakReference contextRef;
    private final SyncCompleteRequest syncRequest;
    private final String userUuid;

    public SyncCompleteNotifier(Context context, String userUuid, SyncCompleteRequest syncRequest) {
        this.contextRef = new WeakReference(context);
        this.userUuid = userUuid;
        this.syncRequest = syncRequest;

        final SyncCompleteNotifier self = this;
        requestQueue = new AsyncJob.AsyncJobBuilder()
                .doInBackground(() -> self.buildRequest()).create();

        registerPushToken();
    }

    /**
     * Runs on the AsyncJob background thread after send(); a null user uuid returns null without
     * building a ServerClient or making a call.
     */
    private ResponseBody buildRequest() {
        if (this.userUuid == null) {
            return null;
        }
        final ServerClient client = new ServerClient((Context) contextRef.get());
        return client.syncComplete(this.userUuid, this.syncRequest);
    }

    /**
     * A failed fetch is only logged. A token is stored only when it is non-null and the context is
     * still reachable.
     */
    private void onTokenReceived(Task task) {
        if (!task.isSuccessful()) {
            Log.d("appSyncCompleteAsync", "Fetching FCM registration token failed", task.getException());
            return;
        }

        String token = (String) task.getResult();

        Context context = (Context) contextRef.get();
        if (token != null && context != null) {
            AppPreferences.setFcmToken(context, token);
        }
    }

    private void registerPushToken() {
        final SyncCompleteNotifier self = this;
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            self.onTokenReceived(task);
        });
    }

    public void send() {
        if (requestQueue != null) {
            requestQueue.start();
        }
    }
}
