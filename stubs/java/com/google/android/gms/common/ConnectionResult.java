/*
 * Stand-in for Google Play services' ConnectionResult (sign-in service, not rebuilt): why a
 * GoogleApiClient could not connect, and the activity that resolves it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SERVICE_INVALID = 9;

    private final int statusCode;
    private final Intent resolution;

    public ConnectionResult(int statusCode, Intent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    /** Starts the resolving activity (the account picker); its result comes to the activity. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        Log.i("GooglePlayServices", "startResolutionForResult " + this + " requestCode=" + requestCode);
        if (resolution == null) {
            throw new IntentSender.SendIntentException("no resolution");
        }
        // The resolution here is a plain Intent started with startActivityForResult, whereas
        // Google Play services holds a PendingIntent and starts its IntentSender.
        activity.startActivityForResult(resolution, requestCode);
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + statusCode + ", resolution=" + resolution + "}";
    }
}
