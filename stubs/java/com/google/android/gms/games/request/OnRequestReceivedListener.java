/*
 * Stand-in for Google Play Games' OnRequestReceivedListener (games service, not rebuilt).
 */
package com.google.android.gms.games.request;

public interface OnRequestReceivedListener {
    void onRequestReceived(GameRequest request);

    void onRequestRemoved(String requestId);
}
