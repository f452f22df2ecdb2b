/*
 * Gets a Google ID token by silent sign-in and hands it to a TokenCallback as an Authorization
 * header value. signIn() builds options that request an ID token for the server client id, plus
 * the email. If the silent sign-in task has already succeeded, the callback runs at once inside
 * signIn(). Otherwise handleSignInResult runs when the task completes, and the callback may arrive
 * later.
 */
package app.sync;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.calsato.android.utils.Utils;

public class GoogleTokenClient {
    public interface TokenCallback {
        void onToken(String token);

        void onNoAccount();
    }

    private final TokenCallback callback;
    private final Context contextRef;

    public GoogleTokenClient(Context context, TokenCallback callback) {
        this.contextRef = context;
        this.callback = callback;
    }

    /**
     * Prefixes the token for use as a header value, e.g. "abc" becomes "Bearer abc"; a null ID
     * token gives "Bearer null", so callers never receive a null string from here.
     */
    private String bearerHeader(String tokenValue) {
        return String.format("Bearer %s", tokenValue);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult(ApiException.class) rethrows a failure of that type, so a failed sign-in
            // lands in the catch and is treated like having no account.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                String token = bearerHeader(account.getIdToken());
                callback.onToken(token);
            } else {
                callback.onNoAccount();
            }
        } catch (ApiException e) {
            Log.e("appGoogleClient", "silentSignIn: failed code=" + e.getStatusCode());
            Log.d("appGoogleClient", "Error: " + CommonStatusCodes.getStatusCodeString(e.getStatusCode()));
            callback.onNoAccount();
        }
    }

    public void signIn() {
        GoogleSignInOptions options =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(Utils.getServerClientId())
                        .requestEmail()
                        .build();

        Task<GoogleSignInAccount> task = GoogleSignIn.getClient(contextRef, options).silentSignIn();
        if (task.isSuccessful()) {
            GoogleSignInAccount account = task.getResult();
            if (account != null) {
                String tokenId = bearerHeader(account.getIdToken());
                callback.onToken(tokenId);
            } else {
                callback.onNoAccount();
            }
        } else {
            // A task that is still running, or one that has already failed, takes this path; the
            // listener runs in both cases and sorts out success from failure.
            task.addOnCompleteListener(this::handleSignInResult);
        }
    }
}
