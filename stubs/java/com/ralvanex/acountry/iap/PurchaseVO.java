/*
 * Stand-in for Samsung IAP's PurchaseVO (see SamsungIapHelper): the purchase screen's result
 * object, from its JSON. A missing or broken JSON leaves every field null.
 */
package com.ralvanex.acountry.iap;

import android.util.Log;

import org.json.JSONObject;

public class PurchaseVO {
    private JSONObject purchase = new JSONObject();

    public PurchaseVO(String json) {
        try {
            purchase = new JSONObject(json);
        } catch (Exception e) {
            Log.e("SamsungIAP", "bad purchase result: " + json);
        }
    }

    private String get(String key) {
        return purchase.isNull(key) ? null : purchase.optString(key);
    }

    public String getItemId() {
        return get("mItemId");
    }

    public String getPaymentId() {
        return get("mPaymentId");
    }

    public String getPurchaseId() {
        return get("mPurchaseId");
    }

    public String getVerifyUrl() {
        return get("mVerifyUrl");
    }
}
