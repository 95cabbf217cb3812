/*
 * Receives Amazon in-app purchasing callbacks and turns them into per-user state and payment
 * results. Registration by PaymentSystemAmazon.start leads to onSdkAvailable, which asks for the
 * user ID. Its response sets the current user, whose name also names the SharedPreferences file,
 * and then starts a purchase-updates request from the offset saved there. Purchase-updates
 * responses record entitlements and revocations and save the next offset, repeating while more
 * data remains. Purchase responses report success or error back to the payment system, using the
 * product ID that purchase() stored. Each callback hands its response to an AsyncTask, so
 * processing and synchronous preference commits run off the callback thread, and results come back
 * in onPostExecute on the main thread.
 */
package com.ralvanex.acountry.iap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.ralvanex.acountry.Logger;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class act as the main observer of Amazon IAP SDK.
 * If you want to know more about the available callbacks,
 * consult the BasePurchasingObserver class.
 */
public class AmazonObserver extends BasePurchasingObserver {


    /**
     * Prefix on every log line from this class.
     */
    private static final String TAG = "[Amazon-IAP] ";
    private static final String START_DATE = "startDate";
    private final PaymentSystemAmazon mPaymentSystem;
    
    
    /**
     * Key in the per-user preferences file under which the purchase-updates offset is saved after
     * each successful updates response and read back after login.
     */
    private static final String OFFSET = "offset";

    /**
     * Create an instance of this class.
     * 
     * @param paymentSystemAmazon reference to the payment system. 
     */
    public AmazonObserver(PaymentSystemAmazon paymentSystemAmazon) {
        // The base observer is built with the payment system's activity as its context.
        super(paymentSystemAmazon.mActivity);
        mPaymentSystem = paymentSystemAmazon;
    }

    @Override
    public void onSdkAvailable(boolean isSandboxMode) {
        Logger.info(TAG + "onSdkAvailable recieved: Response -" + isSandboxMode);
        // Starts the login chain; the answer arrives in onGetUserIdResponse.
        PurchasingManager.initiateGetUserIdRequest();
    }

    @Override
    public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
        Logger.info(TAG + "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
        Logger.info(TAG + "RequestId:" + getUserIdResponse.getRequestId());
        Logger.info(TAG + "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());        
        // The user must be set before purchase updates are processed, since they check the
        // response's user against it.
        new GetUserIdAsyncTask().execute(getUserIdResponse);
    }

    @Override
    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
        Logger.info(TAG + "onItemDataResponse recieved");
        Logger.info(TAG + "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
        Logger.info(TAG + "ItemDataRequestId" + itemDataResponse.getRequestId());        
        new ItemDataAsyncTask().execute(itemDataResponse);
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        Logger.info(TAG + "onPurchaseResponse recieved");
        Logger.info(TAG + "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
        new PurchaseAsyncTask().execute(purchaseResponse);           
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        Logger.info(TAG + "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
        Logger.info(TAG + "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
        Logger.info(TAG + "RequestID:" + purchaseUpdatesResponse.getRequestId());
        new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);
    }
    
    /**
     * Stores the Amazon user ID on success, then starts fetching purchase updates for that user.
     */
    private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {
        
        @Override
        protected Boolean doInBackground(final GetUserIdResponse... response) {
            boolean status;
            // Only the first response passed to execute is used.
            final GetUserIdResponse getUserIdResponse = response[0];
            if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
                final String currentUser = getUserIdResponse.getUserId();
                // Set on the worker thread; onPostExecute reads it back to open the matching
                // preferences file.
                mPaymentSystem.setCurrentUser(currentUser);
                status = true;
            } else {
                Logger.info(TAG + "onGetUserIdResponse: Unable to get user ID.");
                status = false;
            }
            return status;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            // Runs only when the user ID was obtained, so the preferences file name is never taken
            // from a failed lookup.
            if (result) {
                // Resume purchase updates from the offset stored for the current user
                final Context applicationContext = mPaymentSystem.mActivity
                        .getApplicationContext();
                final SharedPreferences settings = applicationContext.getSharedPreferences(
                        mPaymentSystem.getCurrentUser(), Context.MODE_PRIVATE);
                // With no saved offset, the request starts from the beginning and replays the
                // whole purchase history; afterwards it resumes where the last successful response
                // ended.
                final String offset = settings.getString(OFFSET, Offset.BEGINNING.toString());
                PurchasingManager.initiatePurchaseUpdatesRequest(Offset
                        .fromString(offset));
            }
        }
    }

    /**
     * Logs the unavailable SKUs and the details of every returned item; no state is changed.
     */
    private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {

        @Override
        protected Void doInBackground(final ItemDataResponse... response) {
            final ItemDataResponse itemDataResponse = response[0];
            switch (itemDataResponse.getItemDataRequestStatus()) {
                // Both success statuses reach the item-logging code by falling through, and any
                // other status logs nothing.
                case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                    /*
                     * Failed to retrieve item data for these skus.
                     */
                    final Set<String> unavailableSkus = itemDataResponse.getUnavailableSkus();
                    for (final String sku : unavailableSkus) {
                        Logger.info(TAG + "Unavailable SKU:" + sku);
                    }
                    /*
                     * Fall through: Handle the success case.
                     */
                case SUCCESSFUL:
                    final Map<String, Item> itemData = itemDataResponse.getItemData();
                    for (final String key : itemData.keySet()) {
                        final Item item = itemData.get(key);
                        Logger.info(TAG + String.format(
                                "Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
                                item.getTitle(), item.getItemType(), item.getSku(), item.getPrice(),
                                item.getDescription()));
                    }
                    break;
                default:
                    break;
            }
            return null;
        }
    }
    
    /**
     * Processes one purchase response and reports its outcome to the payment system on the main
     * thread.
     */
    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
        /**
         * Kept so onPostExecute can read the receipt and status of the response handled in
         * doInBackground.
         */
        private PurchaseResponse mResponse;

        @Override
        protected Boolean doInBackground(final PurchaseResponse... response) {
            final PurchaseResponse purchaseResponse = mResponse = response[0];
            mPaymentSystem.getCurrentUser();        
            mPaymentSystem.getSharedPreferencesForCurrentUser();
            final SharedPreferences.Editor editor = mPaymentSystem.getSharedPreferencesEditor();

            // Starts false, so only a SUCCESSFUL status produces true; INVALID_SKU, FAILED and any
            // other status all go to the error path.
            boolean status = false;
            switch (purchaseResponse.getPurchaseRequestStatus()) {
                case SUCCESSFUL:
                    final Receipt receipt = purchaseResponse.getReceipt();
                    switch (receipt.getItemType()) {
                        case ENTITLED:
                            break;
                        case SUBSCRIPTION:
                            break;
                    }
                    editor.commit();
                    
                    printReceipt(purchaseResponse.getReceipt());
                    status = true;
                    break;
                case INVALID_SKU:
                    break;
                case FAILED:
                    status = false;
                    break;
                default:
                    break;
            }
            return status;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // The receipt's SKU and its string form are passed on, not the stored product ID.
                mPaymentSystem.onPurchaseComplete(mResponse.getReceipt().getSku(), mResponse.getReceipt().toString());
            } else {
                // -14: invalid or nonexistent product, -20: canceled by user
                mPaymentSystem.onPurchaseError(mPaymentSystem.mProductID,
                        mResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.INVALID_SKU ? -14 : -20);
            }
        }
    }
    
    /**
     * Applies one page of purchase history to the current user's preferences and requests the next
     * page while more remains.
     */
    private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(final PurchaseUpdatesResponse... response) {
            final PurchaseUpdatesResponse purchaseUpdatesResponse = response[0];
            
            final SharedPreferences.Editor editor = mPaymentSystem.getSharedPreferencesEditor();

            final String currentUser = mPaymentSystem.getCurrentUser();
            // A response for a different user than the current one is dropped before any
            // preference, entitlement or offset is written.
            if (!purchaseUpdatesResponse.getUserId().equals(currentUser)) {
                                
                // it was for different UserId?            
                return false;                               
            }

            {

                // Revoked SKUs are cleared before receipts are handled, so a SKU that is both
                // revoked and receipted in the same response ends up true.
                final Set<String> revokedSkus = purchaseUpdatesResponse.getRevokedSkus();
                for (final String sku : revokedSkus)
                {
                    Logger.info(TAG + "Revoked Sku:" + sku);
                    final String productKey = getProductKey(sku);
                    // Entitlement flags are stored with the SKU itself as the key, since
                    // getProductKey returns it unchanged.
                    editor.putBoolean(productKey, false);
                    editor.commit();

                }
            }
            
                        
            switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
                
                case SUCCESSFUL: {
                    SubscriptionPeriod latestSubscriptionPeriod = null;
                    // Holds every subscription period sharing the latest start date seen so far.
                    List<SubscriptionPeriod> activeSubscription = new LinkedList<SubscriptionPeriod>();
                    
                    for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                        final String sku = receipt.getSku();
                        final String productKey = getProductKey(sku);
                        
                        switch (receipt.getItemType()) {
                            /* process *all* receipts */
                            case ENTITLED: 
                                // Marks the entitled SKU as owned in the per-user preferences.
                                editor.putBoolean(productKey, true);                            
                                editor.commit();
                                break;
                            case SUBSCRIPTION:
                                
                                SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
                                final Date periodStartDate = subscriptionPeriod.getStartDate();
                                // Keeps only the periods with the newest start. Example with start
                                // times t1 < t2 and receipts starting at t1, t2, t2: the first
                                // gives [p1], the second is later so the list is cleared to [p2],
                                // and the third has an equal start and gives [p2, p3].
                                if (latestSubscriptionPeriod == null || periodStartDate.after(latestSubscriptionPeriod.getStartDate())) {
                                    activeSubscription.clear();                                    
                                    activeSubscription.add(latestSubscriptionPeriod = subscriptionPeriod);                                
                                } else if (periodStartDate.equals(latestSubscriptionPeriod.getStartDate())) {
                                    activeSubscription.add(receipt.getSubscriptionPeriod());
                                }
                                break;
                            default:
                                // Ignore any other item types
                                break;
                        }
                        
                        printReceipt(receipt);
                   }
                    
                    if (latestSubscriptionPeriod != null) {
                        for (SubscriptionPeriod period : activeSubscription) {
                            if (period.getEndDate() != null) {
                                break;
                            }
                        }
                        editor.commit();                        
                    }                   
                    
                    final Offset offset = purchaseUpdatesResponse.getOffset();
                    // Saved under the per-user file so the next login resumes from this point
                    // instead of replaying history.
                    editor.putString(OFFSET, offset.toString());
                    editor.commit();

                    if (purchaseUpdatesResponse.isMore()) {
                        Logger.info(TAG + "Initiating Another Purchase Updates with offset: "
                                + offset.toString());
                        // The next page comes back through onPurchaseUpdatesResponse and this task
                        // again, which pages through the history until isMore is false.
                        PurchasingManager.initiatePurchaseUpdatesRequest(offset);
                    } 

                    return true;
                }
                case FAILED:
                    break;
            }

            return false;

        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            if (result) {
            }
        }
    }
    
    private void printReceipt(Receipt receipt) {
        Logger.info(TAG + String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s",
                receipt.getItemType(), receipt.getSku(), receipt.getSubscriptionPeriod()));
    }    
    
    /**
     * Maps a SKU to its preference key; currently the SKU itself.
     */
    private String getProductKey(final String sku) {
        return sku;
    }    
}
