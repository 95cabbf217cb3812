/*
 * Connects the game's payment interface to Amazon in-app purchasing. start() registers an
 * AmazonObserver, which fills in the current Amazon user and uses this class's per-user
 * preferences helpers. purchase() stores the product ID before sending the request, so the
 * observer can report errors for it.
 */
package com.ralvanex.acountry.iap;

import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.PaymentSystem;

public class PaymentSystemAmazon extends PaymentSystem{   
         
    /**
     * Amazon user ID set by the observer after login; it is null until then and names the
     * preferences file.
     */
    String mCurrentUser;
    /**
     * Last product passed to purchase; the observer reports purchase errors under this ID.
     */
    String mProductID = "";
    
    public PaymentSystemAmazon(ACountry activity) {
        super(activity);        
        Logger.info("[PS_AMAZON] init");
    }
    
    @Override
    public boolean isQueryPricesSupported()  { return false; }
    
    @Override
    public boolean goToPurchaseInstallPage() { return true; }
    
    public String getCurrentUser() { return mCurrentUser; }
    
    public void setCurrentUser(String user_id) { mCurrentUser = user_id; }
    
    // preferences file named after the current Amazon user
    public SharedPreferences getSharedPreferencesForCurrentUser() {
        return mActivity.getSharedPreferences(getCurrentUser(), ACountry.MODE_PRIVATE);
    }    
    
    public SharedPreferences.Editor getSharedPreferencesEditor() {
        // Each call returns a new editor, so edits must be committed through the same editor that
        // made them.
        return getSharedPreferencesForCurrentUser().edit();
    }

    @Override
    public int getPaymentSystem() { return 2; }
        
    @Override
    public int isPurchaseAvailable() {             
        return 0;
    }

    @Override
    public boolean start() {
        Logger.info("[PS_AMAZON] start");
        
        // Create the observer of IAP events
        AmazonObserver amazonObserver = new AmazonObserver(this);
        // Registration is what leads the SDK to call onSdkAvailable and start the login chain.
        PurchasingManager.registerObserver(amazonObserver);
        
        return true;
    }

    @Override
    public void stop() { Logger.info("[PS_AMAZON] stop"); }
    
    @Override
    public void onUiCreated() { Logger.info("[PS_AMAZON] ui created"); }
    
    @Override
    public boolean purchase(String product_id) {
        Logger.info("[PS_AMAZON] start purchase for product: " + product_id);
        
        mProductID = product_id;
        PurchasingManager.initiatePurchaseRequest(product_id);
        
        return true;
    }
    
}
