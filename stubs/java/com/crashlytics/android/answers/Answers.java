/* Stand-in for Fabric Answers (analytics, not rebuilt): a Fabric kit that logs the app's events. */
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
    private static final String TAG = "Answers";

    /** The kit Fabric started, or null. */
    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    /**
     * In this stub events are only written to the log, unlike Answers, which sends them.
     */
    public void logPurchase(PurchaseEvent event) {
        Log.i(TAG, "logPurchase " + event);
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "logCustom " + event);
    }
}
