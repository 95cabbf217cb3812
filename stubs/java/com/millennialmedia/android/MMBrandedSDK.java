/* Stand-in for the Millennial Media SDK (not rebuilt): conversion tracking. */
package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;

public class MMBrandedSDK {
    /**
     * Only logs; no conversion is reported.
     */
    public static void reportConversionWithGoalId(Context context, String goalId) {
        Log.i("Millennial", "reportConversionWithGoalId goalId=" + goalId + " " + context);
    }
}
