/* Stand-in for Crashlytics (crash reporting, not rebuilt): a Fabric kit; crash reports name the user it was given. */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void setUserIdentifier(String identifier) {
        boolean started = Fabric.getKit(Crashlytics.class) != null;
        // The identifier is only logged in this stub, unlike Crashlytics, which attaches it to
        // crash reports.
        Log.i("Crashlytics", "setUserIdentifier " + identifier + (started ? "" : " (not started)"));
    }
}
