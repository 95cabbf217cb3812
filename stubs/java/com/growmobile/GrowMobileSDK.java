/* Stand-in for the GrowMobile SDK (not rebuilt): purchases and actions reported to GrowMobile. */
package com.growmobile;

import android.util.Log;

public class GrowMobileSDK {
    public static void reportInAppPurchase(String currency, float price) {
        Log.i("GrowMobile", "reportInAppPurchase " + price + " " + currency);
    }

    public static void reportAction(String action, String value) {
        Log.i("GrowMobile", "reportAction " + action + " value=" + value);
    }
}
