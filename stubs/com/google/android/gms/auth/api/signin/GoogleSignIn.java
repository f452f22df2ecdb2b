/*
 * Stand-in for Google sign-in's entry point (play-services-auth), which needs Google Play
 * services and its servers and cannot sign anyone in on this machine. Written from the app's
 * callers; the options and the account are the served classes of play-services-base.
 *
 * The account signed in on this device is named by the system property "signin.account" (an
 * e-mail address). Its id token is that address: the replacement sync server
 * (stubs/com/calsato/server/SyncServer) takes the bearer id token as the user. With no such
 * property no account is signed in and silent sign-in fails with SIGN_IN_REQUIRED.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {

    /** The system property that names the signed-in account. */
    public static final String ACCOUNT_PROPERTY = "signin.account";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }
}
