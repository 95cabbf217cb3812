/* Stand-in for the AdX tracking SDK (not rebuilt): in-app events sent to AdX. */
package com.AdX.tag;

import android.content.Context;
import android.util.Log;

public class AdXConnect {
    /**
     * Only logs the event and its arguments here, while the AdX SDK reports it to AdX.
     */
    public static void getAdXConnectEventInstance(Context context, String event, String data, String currency, String customData) {
        Log.i("AdX", "event " + event + " data=" + data + " currency=" + currency + " custom=" + customData + " " + context);
    }
}
