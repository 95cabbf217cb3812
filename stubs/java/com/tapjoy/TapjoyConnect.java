/* Stand-in for the Tapjoy SDK (not rebuilt): the app's connection and the actions it completes. */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {
    private static final String TAG = "TapJoy";
    private static final TapjoyConnect INSTANCE = new TapjoyConnect();
    private String appId = null;

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        Log.i(TAG, "requestTapjoyConnect appId=" + appId + " secretKey=" + secretKey + " " + context);
        INSTANCE.appId = appId;
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return INSTANCE;
    }

    /**
     * Only logs; no action is reported to Tapjoy.
     */
    public void actionComplete(String actionId) {
        Log.i(TAG, "actionComplete " + actionId + " appId=" + appId);
    }
}
