/* Stand-in for the Facebook SDK's app events (not rebuilt): a logger per application id. */
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeMap;

public class AppEventsLogger {
    private static final String TAG = "Facebook";
    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        Log.i(TAG, "newLogger " + applicationId + " " + context);
        return new AppEventsLogger(applicationId);
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    /**
     * In this stub events and purchases are only written to the log, unlike the Facebook SDK,
     * which sends them.
     */
    public void logEvent(String eventName, Bundle parameters) {
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                params.put(key, parameters.get(key));
            }
        }
        Log.i(TAG, "logEvent " + eventName + " " + params + " app=" + applicationId);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.i(TAG, "logPurchase " + amount + " " + currency + " app=" + applicationId);
    }
}
