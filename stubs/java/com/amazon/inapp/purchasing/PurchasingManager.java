/*
 * Stand-in for Amazon's In-App Purchasing API, version 1 (PurchasingManager; the Amazon Appstore is
 * not here). Each request is answered later, on the main thread, through the registered observer.
 * The store keeps each user's history: the receipts of what they bought and the SKUs revoked from
 * them, paged by Offset. No user is signed in and no purchase is paid unless a test calls signIn,
 * payNextPurchase or revoke.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingManager {
    private static final String TAG = "AmazonIAP";
    private static final int PAGE = 2;
    private static final Handler main = new Handler(Looper.getMainLooper());
    // Per user, in order: a Receipt for each purchase kept, a String for each revoked SKU.
    private static final Map<String, List<Object>> histories = new HashMap<String, List<Object>>();
    private static BasePurchasingObserver observer = null;
    private static String user = null;
    private static Item.ItemType paying = null;
    private static int requests = 0;

    /** A test's own call: the user the Appstore has signed in. */
    public static void signIn(String userId) {
        Log.i(TAG, "signIn " + userId);
        user = userId;
    }

    /** A test's own call: the next purchase is paid, as an item of this type. */
    public static void payNextPurchase(Item.ItemType type) {
        Log.i(TAG, "payNextPurchase " + type);
        paying = type;
    }

    /** A test's own call: the store takes sku back from the user. */
    public static void revoke(String userId, String sku) {
        Log.i(TAG, "revoke " + sku + " from " + userId);
        history(userId).add(sku);
    }

    private static List<Object> history(String userId) {
        if (!histories.containsKey(userId)) {
            histories.put(userId, new ArrayList<Object>());
        }
        return histories.get(userId);
    }

    private static String answer(Runnable response) {
        main.post(response);
        return String.valueOf(++requests);
    }

    public static void registerObserver(final BasePurchasingObserver purchasingObserver) {
        Log.i(TAG, "registerObserver " + purchasingObserver);
        observer = purchasingObserver;
        // Always reports sandbox mode, where the SDK reports the mode the app actually runs in.
        answer(new Runnable() {
            @Override
            public void run() {
                purchasingObserver.onSdkAvailable(true);
            }
        });
    }

    public static String initiateGetUserIdRequest() {
        Log.i(TAG, "initiateGetUserIdRequest user=" + user);
        final GetUserIdResponse response = new GetUserIdResponse(String.valueOf(requests + 1), user == null
                ? GetUserIdResponse.GetUserIdRequestStatus.FAILED : GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, user);
        return answer(new Runnable() {
            @Override
            public void run() {
                observer.onGetUserIdResponse(response);
            }
        });
    }

    public static String initiatePurchaseRequest(String sku) {
        Log.i(TAG, "initiatePurchaseRequest sku=" + sku + " user=" + user + " paid=" + (paying != null));
        PurchaseResponse.PurchaseRequestStatus status = PurchaseResponse.PurchaseRequestStatus.FAILED;
        Receipt receipt = null;
        if (sku == null || sku.isEmpty()) {
            status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
        } else if (user != null && paying != null) {
            receipt = new Receipt(sku, paying, paying == Item.ItemType.SUBSCRIPTION ? new SubscriptionPeriod(new Date(), null) : null);
            if (paying != Item.ItemType.CONSUMABLE) {
                history(user).add(receipt);
            }
            status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
        }
        paying = null;
        final PurchaseResponse response = new PurchaseResponse(String.valueOf(requests + 1), user, status, receipt);
        return answer(new Runnable() {
            @Override
            public void run() {
                observer.onPurchaseResponse(response);
            }
        });
    }

    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        Log.i(TAG, "initiatePurchaseUpdatesRequest offset=" + offset + " user=" + user);
        Set<Receipt> receipts = new HashSet<Receipt>();
        Set<String> revoked = new HashSet<String>();
        List<Object> events = user == null ? new ArrayList<Object>() : history(user);
        int from = Math.min(offset.position(), events.size());
        int to = Math.min(from + PAGE, events.size());
        for (Object event : events.subList(from, to)) {
            if (event instanceof Receipt) {
                receipts.add((Receipt) event);
            } else {
                revoked.add((String) event);
            }
        }
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(String.valueOf(requests + 1), user,
                user == null ? PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED
                        : PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                receipts, revoked, new Offset(String.valueOf(to)), to < events.size());
        return answer(new Runnable() {
            @Override
            public void run() {
                observer.onPurchaseUpdatesResponse(response);
            }
        });
    }
}
