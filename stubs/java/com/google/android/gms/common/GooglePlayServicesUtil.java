/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (sign-in service, not rebuilt): answers
 * from the device's package manager whether the Play services package is installed and enabled.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class GooglePlayServicesUtil {
    public static final String GMS_PACKAGE = "com.google.android.gms";

    public static int isGooglePlayServicesAvailable(Context context) {
        int result;
        try {
            // Only presence and the enabled flag are checked, so SERVICE_VERSION_UPDATE_REQUIRED
            // never comes from this stub.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(GMS_PACKAGE, 0);
            result = info.enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            result = ConnectionResult.SERVICE_MISSING;
        }
        Log.i("GooglePlayServices", "isGooglePlayServicesAvailable: " + result);
        return result;
    }
}
