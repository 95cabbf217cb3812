/*
 * Stand-in for the Fortumo SDK's payment screen. No SMS can be sent here, so every payment ends
 * unsent: its status (NOT_SENT, for the service and product asked) goes out at once, and the
 * screen closes canceled.
 */
package com.fortumo.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class FortumoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Log.i(Fortumo.TAG, "payment screen: service=" + request.getStringExtra("service_id") + " product="
                + request.getStringExtra("product_name") + " display=" + request.getStringExtra("display_string"));
        Fortumo.sendPaymentStatus(this, new Intent().putExtra("billing_status", Fortumo.MESSAGE_STATUS_NOT_SENT)
                .putExtra("service_id", request.getStringExtra("service_id"))
                .putExtra("product_name", request.getStringExtra("product_name")));
        setResult(RESULT_CANCELED);
        finish();
    }
}
