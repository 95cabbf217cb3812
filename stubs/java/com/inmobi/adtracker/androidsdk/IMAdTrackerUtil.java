/* Stand-in for the InMobi ad tracker SDK (not rebuilt): its log level. */
package com.inmobi.adtracker.androidsdk;

import android.util.Log;

public class IMAdTrackerUtil {
    public enum LOG_LEVEL { VERBOSE }

    /**
     * Only logs; no level is set.
     */
    public static void setLogLevel(LOG_LEVEL logLevel) {
        Log.i("InMobi", "setLogLevel " + logLevel);
    }
}
