/* Stand-in for the Fortumo SDK's PaymentResponse (see Fortumo): a payment status broadcast's extras. */
package com.fortumo.android;

import android.content.Intent;

public class PaymentResponse {
    private final Intent status;

    public PaymentResponse(Intent status) {
        this.status = status;
    }

    public int getBillingStatus() {
        return status.getIntExtra("billing_status", Fortumo.MESSAGE_STATUS_NOT_SENT);
    }

    public String getCreditAmount() {
        return status.getStringExtra("credit_amount");
    }

    public String getCreditName() {
        return status.getStringExtra("credit_name");
    }

    public String getProductName() {
        return status.getStringExtra("product_name");
    }

    public String getServiceId() {
        return status.getStringExtra("service_id");
    }
}
