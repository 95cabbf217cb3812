/*
 * Wraps the legacy Google Analytics tracker: init starts a session with app_id and stores the
 * tracker, and deinit stops that session. The send methods return false while the tracker is null,
 * so they report nothing unless init has run first. Custom events are built straight from the
 * parameter map as category, action, label and an integer value, without parseCustomEvent. Revenue
 * is sent as an ecommerce transaction with one item, and only when the revenue key is enabled.
 */
package com.ralvanex.acountry.statistics.services;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.apps.analytics.Item;
import com.google.android.apps.analytics.Transaction;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingKeys;
import com.ralvanex.acountry.statistics.StatisticsService;

import java.util.HashMap;

public class GoogleStatistics extends StatisticsService {

	public final static String SERVICE_NAME = "GoogleAnalytics";
	
	 /**
	  * Null until init assigns it; the send methods and deinit check it before use.
	  */
	 private GoogleAnalyticsTracker tracker;
	
	public GoogleStatistics(ACountry country) {
		super(country,SERVICE_NAME);
	}

	 public boolean init(String app_key,String app_id) 
	 {
	        // An empty app_id is only logged; the session start is still attempted.
	        if (app_id.length() == 0)
	        	Logger.error("[gan] unable to start session with empty app_id");
	        
	        Logger.info("[gan] start session with app_id: " + app_id);

	        boolean ret = false;
	        try 
	        {	
				tracker = GoogleAnalyticsTracker.getInstance();
				// country serves as the context for the session.
				tracker.startNewSession(app_id, country);
				ret = true;
	        } 
	        catch (Exception ex) 
	        {
	            Logger.error("[gan] unable to start session");
	        }
	        return ret;
	    }
	 
	 public void deinit() 
	 {
	        try 
	        {
				if (tracker != null)
					tracker.stopSession();
	        } 
	        catch (Exception ex) 
	        {
	            Logger.error("[gan] unable to stop sesion");
	        }
	    }
	 
	 public boolean sendCustomEvent(String app_key,HashMap<String, String> params)
	 {
		 boolean ret = false;
		 	if (tracker == null)
		 		return false;
	        try 
	        { 	
	        	String subtype_1 = params.get(PARAM_SUBTYPE_1);
	        	String subtype_2 = params.get(PARAM_SUBTYPE_2);
	        	
	        	String category  = getCustomCategory(params);
	        	String label     = getCustomLabel(params);
	        	String action 	 = "";
	        	String value 	 = "";
	        	
	        	// Example: subtype_1 "Shop" with subtype_2 "Open" gives action "Shop_Open"; here
	        	// the parts are joined with an underscore, not '#'.
	        	if (subtype_1 == null || subtype_1.length() ==0) {
	        		action = "";
	        	}
	        	else
	        		action = subtype_1;
	        	if (subtype_2 != null && subtype_2.length() != 0)
	        	{
	        		action = action+"_";
	        		action = action+subtype_2;
	        	}

	        	value = params.get(PARAM_VALUE);
                // A missing or non-numeric value throws; the exception is caught below, so no
                // event is tracked and false is returned.
                int intValue = Integer.parseInt(value);
            	tracker.trackEvent(category, action, label, intValue);
                Logger.verbose("[gan] sendCustomEvent done");
                ret = true;
	        } 
	        catch (Exception ex)
	        {
	        	Logger.verbose("[gan] sendCustomEvent exception: "+ ex.toString());
	        }
	 	
		 return ret;
	 }
	 
	 public boolean sendRevenueTracking(String app_key,HashMap<String, String> params)
	 {
		 boolean ret = false;
		 	if (tracker == null)
		 		return false;
	        if (!AdvertisingKeys.hasEnabled(SERVICE_NAME, REVENUE_KEY))
	        {
	        	return false;
	        }
	        try 
	        {
	        	// The same empty order id goes on both the transaction and its item, which links
	        	// the two.
	        	String orderId 		 = "";
	        	String transactionType = params.get(PARAM_TRANSACTION_TYPE);
	        	String productID = params.get(PARAM_PRODUCT_ID);
	        	String price = params.get(PARAM_PRICE);
	            // A non-numeric price throws before anything is added to the tracker.
	            float revenueF = Float.parseFloat(price);
	        	
				// The product id also fills the store name; tax and shipping are zero, so the
				// total equals the price.
				final Transaction transaction = new Transaction.Builder(orderId,
							revenueF)
							.setStoreName(productID).setTotalTax(0)
							.setShippingCost(0).build();

				// Describes one unit at the full price, with the transaction type as its category.
				final Item item = new Item.Builder(orderId, productID,
								revenueF, 1).setItemName(productID)
								.setItemCategory(transactionType).build();

				tracker.addTransaction(transaction);
	        	tracker.addItem(item);
	        	// Dispatches the transaction and item added just above.
	        	tracker.trackTransactions();
                Logger.verbose("[gan] sendRevenueTracking done");
                ret = true;
	        } 
	        catch (Exception ex)
	        {
	        	Logger.verbose("[gan] sendRevenueTracking exception: "+ ex.toString());
	        }
		 return ret;
	 }
}
