/*
 * Payment back end that reports id 2 and only logs lifecycle calls; start and purchase always
 * return false, and isPurchaseAvailable always returns -11.
 */
package com.ralvanex.acountry;

public class PaymentSystemAmazon extends PaymentSystem
{
	PaymentSystemAmazon(ACountry activity) {
		super(activity);
		Logger.info("[PS_AMAZON] init");
	}

	@Override
	public int getPaymentSystem() {
		return 2;
	}

	@Override
	public boolean start() {
		Logger.info("[PS_AMAZON] start");
		return false;
	}

	@Override
	public void stop() {
		Logger.info("[PS_AMAZON] stop");
	}

	@Override
	public void onUiCreated() {
		Logger.info("[PS_AMAZON] ui created");
	}

	@Override
	public boolean purchase(String productID) {
		Logger.info("[PS_AMAZON] start purchase for product: " + productID);
		return false;
	}
	@Override
	public int isPurchaseAvailable() {
		return -11;
	}
}
