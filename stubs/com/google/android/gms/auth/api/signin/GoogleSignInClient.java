/*
 * Stand-in for the Google sign-in client (play-services-auth); see GoogleSignIn.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** Signs in the account of this device without any screen, or fails when there is none. */
    public Task<GoogleSignInAccount> silentSignIn() {
        String email = System.getProperty(GoogleSignIn.ACCOUNT_PROPERTY);
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        String idToken = options.isIdTokenRequested() ? email : null;
        // Version 3 of the account's parcel; id, id token, e-mail, no name or photo, no server
        // auth code, no expiry, obfuscated id, no scopes.
        return Tasks.forResult(new GoogleSignInAccount(3, email, idToken, email, null, null, null,
                Long.MAX_VALUE, email, new ArrayList<>(), null, null));
    }
}
