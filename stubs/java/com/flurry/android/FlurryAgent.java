/* Stand-in for the Flurry analytics SDK (not rebuilt): a session per context that started one. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class FlurryAgent {
    private static final String TAG = "Flurry";
    private static final Set<Context> sessions = new HashSet<Context>();

    /**
     * In this stub sessions are only recorded and logged, unlike the Flurry SDK, which reports
     * them.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "onStartSession apiKey=" + apiKey + " " + context);
        sessions.add(context);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession started=" + sessions.remove(context) + " " + context);
    }
}
