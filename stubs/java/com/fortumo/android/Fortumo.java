/*
 * Stand-in for the Fortumo SDK's Fortumo class (SMS payments; Fortumo's service and the phone's
 * operator are not here). Once the payment broadcast is enabled, the status of each payment goes to
 * the app's receivers of ACTION_PAYMENT_STATUS_CHANGED that hold the permission given.
 */
package com.fortumo.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Fortumo {
    static final String TAG = "Fortumo";
    public static final String ACTION_PAYMENT_STATUS_CHANGED = "com.fortumo.android.PAYMENT_STATUS_CHANGED";
    public static final int MESSAGE_STATUS_NOT_SENT = 0;
    public static final int MESSAGE_STATUS_PENDING = 1;
    public static final int MESSAGE_STATUS_BILLED = 2;
    public static final int MESSAGE_STATUS_FAILED = 3;
    private static String broadcastPermission = null;

    public static void enablePaymentBroadcast(Context context, String permission) {
        Log.i(TAG, "enablePaymentBroadcast " + permission);
        broadcastPermission = permission;
    }

    /**
     * The flag is only logged in this stub, while the Fortumo SDK turns its own logging on or off
     * with it.
     */
    public static void setLoggingEnabled(boolean enabled) {
        Log.i(TAG, "setLoggingEnabled " + enabled);
    }

    static void sendPaymentStatus(Context context, Intent status) {
        Log.i(TAG, "payment status " + status.getExtras() + (broadcastPermission == null ? ", broadcast not enabled" : ""));
        if (broadcastPermission != null) {
            context.sendBroadcast(status.setAction(ACTION_PAYMENT_STATUS_CHANGED).setPackage(context.getPackageName()), broadcastPermission);
        }
    }
}
