/* Stand-in for the InMobi ad tracker SDK (not rebuilt): a session that reports the app's goals. */
package com.inmobi.adtracker.androidsdk;

import android.content.Context;
import android.util.Log;

public class IMAdTracker {
    private static final String TAG = "InMobi";
    private static final IMAdTracker INSTANCE = new IMAdTracker();
    private String appId = null;

    public static IMAdTracker getInstance() {
        return INSTANCE;
    }

    public void startSession(Context context, String appId) {
        Log.i(TAG, "startSession appId=" + appId + " " + context);
        this.appId = appId;
    }

    /**
     * Only logs, unlike InMobi's tracker, which uploads the goal.
     */
    public void reportGoal(String goal) {
        Log.i(TAG, "reportGoal " + goal + " appId=" + appId);
    }

    public void stopSession() {
        Log.i(TAG, "stopSession appId=" + appId);
        appId = null;
    }
}
