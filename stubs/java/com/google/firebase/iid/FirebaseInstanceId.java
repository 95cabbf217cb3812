/*
 * Stand-in for Firebase Instance ID (push registration service, not rebuilt): holds the push
 * token that the registration server gave this device; null until it has answered.
 */
package com.google.firebase.iid;

import android.util.Log;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token = null;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        Log.i("FirebaseInstanceId", "getToken: " + token);
        // Unlike the real call, a missing token starts no fetch here.
        return token;
    }

    /** The registration server's answer. */
    public void onTokenReceived(String newToken) {
        Log.i("FirebaseInstanceId", "onTokenReceived: " + newToken);
        token = newToken;
    }
}
