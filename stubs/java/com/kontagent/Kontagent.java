/* Stand-in for the Kontagent analytics SDK (not rebuilt): a session and the messages sent in it. */
package com.kontagent;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class Kontagent {
    private static final String TAG = "Kontagent";
    private static String apiKey = null;

    public static void startSession(String key, Context context, String mode) {
        Log.i(TAG, "startSession apiKey=" + key + " mode=" + mode + " " + context);
        apiKey = key;
    }

    public static void stopSession() {
        Log.i(TAG, "stopSession apiKey=" + apiKey);
        apiKey = null;
    }

    public static void heartbeat() {
        send("heartbeat", null);
    }

    public static void sendDeviceInformation(Map<String, String> params) {
        send("sendDeviceInformation", params);
    }

    public static void applicationAdded(Map<String, String> params) {
        send("applicationAdded", params);
    }

    public static void userInformation(Map<String, String> params) {
        send("userInformation", params);
    }

    public static void customEvent(String name, Map<String, String> params) {
        send("customEvent " + name, params);
    }

    public static void inviteSent(int recipients, String trackingTag, Map<String, String> params) {
        send("inviteSent " + recipients + " tag=" + trackingTag, params);
    }

    public static void revenueTracking(int value, Map<String, String> params) {
        send("revenueTracking " + value, params);
    }

    /** A tag of 16 hex digits, new each call. */
    public static String generateUniqueTrackingTag() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    /**
     * Each message only goes to the log here, unlike the Kontagent SDK, which sends it to its
     * analytics servers.
     */
    private static void send(String message, Map<String, String> params) {
        Log.i(TAG, message + (params == null ? "" : " " + new TreeMap<String, String>(params)) + " apiKey=" + apiKey);
    }
}
