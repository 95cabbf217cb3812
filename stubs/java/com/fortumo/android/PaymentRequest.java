/* Stand-in for the Fortumo SDK's PaymentRequest (see Fortumo): what the payment screen is opened with. */
package com.fortumo.android;

import android.content.Context;
import android.content.Intent;

public class PaymentRequest {
    String displayString;
    String serviceId;
    String appSecret;
    String productName;

    /** Opens Fortumo's payment screen for this request. */
    public Intent toIntent(Context context) {
        return new Intent(context, FortumoActivity.class).putExtra("display_string", displayString)
                .putExtra("service_id", serviceId).putExtra("app_secret", appSecret).putExtra("product_name", productName);
    }
}
