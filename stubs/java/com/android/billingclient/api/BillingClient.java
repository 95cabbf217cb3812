/*
 * Stand-in for Google Play Billing Library's BillingClient (Google Play's billing service is not
 * here). The service connects at once, and its purchase screen answers "canceled by the user": no
 * purchase is paid unless a test has called payNextPurchase, whose key then signs that purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    private static final String TAG = "BillingClient";
    private static PrivateKey payingKey = null;
    /**
     * Tokens are kept only in this process, so a purchase made before the app restarted consumes
     * as ITEM_NOT_OWNED here, while Google Play keeps a purchase until it is consumed.
     */
    private static final Set<String> unconsumed = new HashSet<String>();

    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Nothing is checked here, while the Play Billing Library's build() throws
         * IllegalArgumentException when the listener is missing; in this stub a null listener
         * fails only once a purchase answers.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** A test's own call: the next purchase is paid, and its data signed (SHA1withRSA) with key. */
    public static void payNextPurchase(PrivateKey key) {
        Log.i(TAG, "payNextPurchase " + key.getAlgorithm());
        payingKey = key;
    }

    static final String PLAY_STORE = "com.android.vending";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String packageName;
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.packageName = context.getPackageName();
        this.listener = listener;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        Log.i(TAG, "startConnection " + packageName);
        main.post(new Runnable() {
            @Override
            public void run() {
                // Billing runs through the Play Store app: without it there is none.
                try {
                    context.getPackageManager().getPackageInfo(PLAY_STORE, 0);
                    ready = true;
                    stateListener.onBillingSetupFinished(BillingResponse.OK);
                } catch (PackageManager.NameNotFoundException e) {
                    stateListener.onBillingSetupFinished(BillingResponse.BILLING_UNAVAILABLE);
                }
            }
        });
    }

    public void endConnection() {
        Log.i(TAG, "endConnection");
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "launchBillingFlow sku=" + params.getSku() + " type=" + params.getSkuType());
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        if (params.getSku() == null || params.getSku().isEmpty()) {
            return BillingResponse.DEVELOPER_ERROR;
        }
        final PrivateKey key = payingKey;
        payingKey = null;
        final String sku = params.getSku();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (key == null) {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                    return;
                }
                try {
                    String token = UUID.randomUUID().toString();
                    String json = new JSONObject().put("packageName", packageName).put("productId", sku)
                            .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                            .put("purchaseToken", token).toString();
                    Signature signer = Signature.getInstance("SHA1withRSA");
                    signer.initSign(key);
                    signer.update(json.getBytes("UTF-8"));
                    Purchase purchase = new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
                    unconsumed.add(token);
                    listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
                } catch (Exception e) {
                    Log.e(TAG, "purchase failed: " + e);
                    listener.onPurchasesUpdated(BillingResponse.ERROR, null);
                }
            }
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        Log.i(TAG, "consumeAsync " + purchaseToken);
        // The token is looked up even while the client is not ready, while the library answers
        // SERVICE_DISCONNECTED when the connection is not up.
        final int response = unconsumed.remove(purchaseToken) ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        main.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(response, purchaseToken);
            }
        });
    }
}
