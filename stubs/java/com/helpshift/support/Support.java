/*
 * Stand-in for the Helpshift SDK (support service, not rebuilt): the FAQ and conversation
 * windows, started as the SDK's activity with the metadata as extras, and the unread count of
 * the replies that push delivered.
 */
package com.helpshift.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Serializable;
import java.util.Map;

public class Support {
    private static final String TAG = "Helpshift";
    public static final String ACTIVITY = "com.helpshift.support.activities.ParentActivity";

    private static Delegate delegate = null;
    private static boolean installed = false;
    private static boolean conversationActive = false;
    private static int unread = 0;

    public interface Delegate {
        void didReceiveNotification(int newMessagesCount);
    }

    public static void installed(Context context) {
        installed = true;
    }

    public static void reset() {
        conversationActive = false;
        unread = 0;
    }

    public static void messageReceived() {
        unread++;
        if (delegate != null) {
            delegate.didReceiveNotification(unread);
        }
    }

    public static void setDelegate(Delegate d) {
        Log.i(TAG, "Support.setDelegate " + d);
        delegate = d;
    }

    public static void setSDKLanguage(String language) {
        // Only logs; the real SDK shows its screens in that language.
        Log.i(TAG, "Support.setSDKLanguage " + language);
    }

    public static boolean isConversationActive() {
        return conversationActive;
    }

    public static void showFAQs(Activity activity, ApiConfig config) {
        show(activity, "faq", config);
    }

    public static void showConversation(Activity activity, ApiConfig config) {
        conversationActive = true;
        unread = 0;
        show(activity, "conversation", config);
    }

    private static void show(Activity activity, String mode, ApiConfig config) {
        Log.i(TAG, "Support.show " + mode + " metadata=" + (config.metadata == null ? null : config.metadata.data));
        if (!installed) {
            Log.e(TAG, "Support.show: not installed");
            return;
        }
        Intent intent = new Intent().setClassName(activity, ACTIVITY);
        intent.putExtra("mode", mode);
        intent.putExtra("showSearchOnNewConversation", config.showSearchOnNewConversation);
        if (config.metadata != null) {
            for (Map.Entry<String, Object> e : config.metadata.data.entrySet()) {
                intent.putExtra(e.getKey(), (Serializable) e.getValue());
            }
        }
        activity.startActivity(intent);
    }

    /**
     * Answers through success with the unread count in the message's data as "value".
     */
    public static void getNotificationCount(Handler success, Handler failure) {
        Log.i(TAG, "Support.getNotificationCount");
        Handler target = installed ? success : failure;
        Message msg = target.obtainMessage();
        Bundle data = new Bundle();
        data.putInt("value", unread);
        msg.setData(data);
        target.sendMessage(msg);
    }
}
