/*
 * Stand-in for Firebase Cloud Messaging (firebase-messaging), which needs Google Play services
 * and Firebase's servers. Written from the app's callers: it hands out this process's
 * registration token, made up once; nothing is ever delivered to it.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = "stand-in-fcm-" + UUID.randomUUID();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
