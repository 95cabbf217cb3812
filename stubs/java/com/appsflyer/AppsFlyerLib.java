/* Stand-in for the AppsFlyer SDK (not rebuilt): in-app events sent to AppsFlyer. */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    public static void sendTrackingWithEvent(Context context, String event, String value) {
        // The event is only written to the log in this stub, unlike the AppsFlyer SDK, which sends
        // it.
        Log.i("AppsFlyer", "sendTrackingWithEvent " + event + " value=" + value + " " + context);
    }
}
