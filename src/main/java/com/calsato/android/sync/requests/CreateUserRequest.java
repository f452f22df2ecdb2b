package com.calsato.android.sync.requests;

/**
 * Body of POST `users`: the sign-in token and the install's first launch time.
 */
public class CreateUserRequest {
    public final String token;
    public final long userId;

    public CreateUserRequest(String token, long userId) {
        this.token = token;
        this.userId = userId;
    }
}
