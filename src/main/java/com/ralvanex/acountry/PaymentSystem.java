/*
 * Base for the purchase back ends that InAppPurchase drives. Subclasses supply their numeric id,
 * lifecycle and purchase calls, while price queries, the install page and activity results default
 * to unsupported or no-op. onPurchaseComplete and onPurchaseError pass results to the static
 * InAppPurchase handlers, tagged with getPaymentSystem.
 */
package com.ralvanex.acountry;

import android.content.Intent;

import java.util.HashMap;

public abstract class PaymentSystem
{
	abstract public int 		getPaymentSystem();
	abstract public boolean		start();
	abstract public void		stop();
	abstract public void		onUiCreated();
	abstract public boolean		purchase(String productID);
	abstract public int			isPurchaseAvailable();

	public boolean isQueryPricesSupported() { return false; }
	public boolean goToPurchaseInstallPage() { return false; }
	public boolean QueryPrices(String[] elements) { return false; }
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	public void destroy() {}

	public boolean onPurchaseComplete(String productId, String signedData) {
		return InAppPurchase.onPurchaseComplete(getPaymentSystem(), productId, signedData);
	}

	public void onPurchaseError(String productId, int status) {
		InAppPurchase.onPurchaseError(getPaymentSystem(), productId, status);
	}

	/**
	 * Hands the loaded prices, game product id to price text, to the engine.
	 */
	public void OnLoadPriceComplete(HashMap<String, String> prices) {
		Logger.info("[PaymentSystem] prices loaded: " + prices);
		// Without the native library the prices are only logged; otherwise product ids and prices
		// go over as two arrays read from the same map.
		if (InAppPurchase.hasFramework())
			nativeOnLoadPriceComplete(prices.keySet().toArray(new String[0]), prices.values().toArray(new String[0]));
	}

	static private native void nativeOnLoadPriceComplete(String[] productIds, String[] prices);

	public ACountry mActivity;
	protected PaymentSystem(ACountry activity) {
		mActivity = activity;
	}
}
