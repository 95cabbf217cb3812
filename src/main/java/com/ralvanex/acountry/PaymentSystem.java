package com.ralvanex.acountry;

/**
 * getPaymentSystem must return the 0–2 code that InAppPurchase uses for naming.
 */
public abstract class PaymentSystem
{
	abstract public int 		getPaymentSystem();
	abstract public boolean		start();
	abstract public void		stop();
	abstract public void		onUiCreated();
	abstract public boolean		purchase(String productID);
	abstract public int			isPurchaseAvailable();

	/**
	 * Results go to the static native bridge, tagged with this system's code.
	 */
	public boolean onPurchaseComplete(String productId, String signedData) {
		return InAppPurchase.onPurchaseComplete(getPaymentSystem(), productId, signedData);
	}

	public void onPurchaseError(String productId, int status) {
		InAppPurchase.onPurchaseError(getPaymentSystem(), productId, status);
	}

	protected ACountry mActivity;
	PaymentSystem(ACountry activity) {
		mActivity = activity;
	}
}
