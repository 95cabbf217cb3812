/*
 * Wraps the GoogleAnalyticsTracker singleton for session control, custom events and revenue
 * tracking. startSession must run first because it stores the tracker; until then sendCustomEvent
 * and sendRevenueTracking log nothing and return false. Each tracker call is wrapped, so library
 * exceptions become a false return or an error log.
 */
package com.ralvanex.acountry;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.apps.analytics.Item;
import com.google.android.apps.analytics.Transaction;

public class GoogleAnalitics {

	private ACountry activity;
	GoogleAnalyticsTracker tracker;

	GoogleAnalitics(ACountry activity)
	{
		this.activity = activity;
	}

	public boolean startSession(String userId, String app_id) {
		// An empty app_id is only logged; the session is still started with it.
		if(app_id.length() == 0)
		{
			Logger.error("[gan] unable to start session with empty app_id");
		}

		Logger.info("[gan] start session with app_id: " + app_id);
		try {
			// tracker is assigned before startNewSession, so it stays set even if that call throws
			// and startSession returns false.
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession(app_id, activity);
		}
		catch (Exception e) {
			Logger.error("[gan] unable to start session");
			return false;
		}
		return true;
	}

	public void stopSession() {
		if(tracker != null)
		{
			Logger.info("[gan] stop sesion");
			try {
				tracker.stopSession();
			}
			catch (Exception e) {
				Logger.error("[gan] unable to stop sesion");
			}
		}
	}

	public boolean sendCustomEvent(String user_id,
			String strCategory,
			String strAction,
			String strLabel,
			int value)
	{
		if(tracker != null){
			Logger.info("[gan] sendCustomEvent category: " + strCategory +
					" action: " + strAction +
					" label: " + strLabel +
					" value: " + Integer.toString(value) +
					" [" + user_id + "]");
			try {
				tracker.trackEvent(strCategory, strAction, strLabel, value);
			}
			catch (Exception e) {
				Logger.error("[gan] unable to sendCustomEvent");
				return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * Records one transaction holding one item of quantity 1. For priceInBucks 0.99, the total
	 * and item price are both 0.99, and the tax and shipping cost are 0.
	 */
	public boolean sendRevenueTracking(
			String user_id,
			String transactionType,
			String productID,
			float priceInBucks)
	{
		if(tracker != null){
			Logger.info("[gan] sendRevenueTracking transaction: " + transactionType +
					" priceInBucks: " + Float.toString(priceInBucks) +
					" productID: " + productID +
					" [" + user_id + "]");
			try{
				// The same empty order id ties the item below to this transaction.
				String strOrderID = "";

				tracker.addTransaction(new Transaction.Builder(
						strOrderID,
						priceInBucks).
							setStoreName(productID).
							setTotalTax(0).
							setShippingCost(0).
							build());

				tracker.addItem(new Item.Builder(
						strOrderID,
						productID,
						priceInBucks,
						1).
						setItemName(productID).
						setItemCategory(transactionType).
						build());

				// Called only after both the transaction and its item have been added.
				tracker.trackTransactions();
			}
			catch (Exception e) {
				Logger.error("[gan] unable to sendRevenueTracking");
				return false;
			}

			return true;
		}

		return false;
	}
}
