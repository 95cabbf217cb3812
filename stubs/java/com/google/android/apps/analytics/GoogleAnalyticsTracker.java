/*
 * Stand-in for the Google Analytics SDK (not rebuilt): a session under an account, events, and
 * the transactions and items queued until trackTransactions sends them.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
    private static final String TAG = "GoogleAnalytics";
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
    private String account = null;
    private final List<Object> queued = new ArrayList<Object>();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, Context context) {
        Log.i(TAG, "startNewSession " + accountId + " " + context);
        account = accountId;
    }

    public void stopSession() {
        Log.i(TAG, "stopSession " + account);
        account = null;
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.i(TAG, "trackEvent category=" + category + " action=" + action + " label=" + label + " value=" + value + " account=" + account);
    }

    public void addTransaction(Transaction transaction) {
        queued.add(transaction);
    }

    public void addItem(Item item) {
        queued.add(item);
    }

    /**
     * The queue is only logged and dropped in this stub, while the Google Analytics SDK stores it
     * for sending.
     */
    public void trackTransactions() {
        Log.i(TAG, "trackTransactions " + queued + " account=" + account);
        queued.clear();
    }
}
