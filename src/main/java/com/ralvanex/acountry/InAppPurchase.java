/*
 * Front for in-app purchases. It picks one primary PaymentSystem at construction and forwards
 * lifecycle, purchase, price and activity-result calls to it. A PaymentSystemFortumo is always
 * created as well and is started and stopped along with the primary. A null primary, left by an
 * unrecognized code, is checked by every forwarding method, which then logs and returns false, -26
 * or nothing. The static onPurchaseComplete and onPurchaseError pass purchase results to native
 * methods only when ACountry.mNativeLibIsLoaded is set.
 */
package com.ralvanex.acountry;

import android.content.Intent;

import com.ralvanex.acountry.iap.PaymentSystemAmazon;
import com.ralvanex.acountry.iap.PaymentSystemFortumo;
import com.ralvanex.acountry.iap.PaymentSystemSamsung_V2;

public class InAppPurchase {

	private ACountry mActivity;
	private Preferences mPrefs;
	private PaymentSystemFortumo mFortumo;

	private PaymentSystem mPaymentSystem;

	// activePaymentSystem: 0 - Google Play, 1 - Samsung, 2 - Amazon
	InAppPurchase(ACountry activity, Preferences prefs, int activePaymentSystem) {
		Logger.info("[InAppPurchase] init");
		mActivity = activity;
		mPrefs = prefs;
		mFortumo = new PaymentSystemFortumo(activity);

		// Any code other than 0, 1 or 2, for example 3, leaves mPaymentSystem null.
		if (0 == activePaymentSystem) {
			mPaymentSystem = new PaymentSystemGP(activity);
			Logger.info("[InAppPurchase] set GOOGLEPLAY as primary purchase system");
		} else if (1 == activePaymentSystem) {
			mPaymentSystem = new PaymentSystemSamsung_V2(activity);
			Logger.info("[InAppPurchase] set SAMSUNG as primary purchase system");
		} else if (2 == activePaymentSystem) {
			mPaymentSystem = new PaymentSystemAmazon(activity);
			Logger.info("[InAppPurchase] set AMAZON as primary purchase system");
		} else {
			Logger.info("[InAppPurchase] wrong primary purchase system");
		}
	}

	/**
	 * Names the primary system from its own getPaymentSystem code, using the same 0, 1, 2
	 * numbering as the constructor, or gives NO_PAYMENT_SYSTEM when there is none.
	 */
	public String getPrimaryPaymentSystemAsString() {
		String primary = "NO_PAYMENT_SYSTEM";
		if (mPaymentSystem != null) {
			int type = mPaymentSystem.getPaymentSystem();
			if(0 == type)
				primary = "GOOGLE_PLAY";
			else if(1 == type)
				primary = "SAMSUNG";
			else if(2 == type)
				primary = "AMAZON";
			else
				primary = "UNKNOWN";
		}
		return primary;
	}

	public boolean start() {
		// Fortumo is started before the primary check, so it runs even when this returns false for
		// a missing primary system.
		if (mFortumo != null)
		{
			mFortumo.start();
		}

		if (mPaymentSystem == null) {
			Logger.error("[InAppPurchase] start error: no active payment system");
			return false;
		}
		return mPaymentSystem.start();
	}

	public void stop() {
		if (mFortumo != null)
		{
			mFortumo.stop();
		}

		if (mPaymentSystem == null) {
			Logger.error("[InAppPurchase] stop error: no active payment system");
			return;
		}
		mPaymentSystem.stop();
	}

	public void onUiCreated() {
		if (mPaymentSystem == null) {
			Logger.error("[InAppPurchase] stop error: no active payment system");
			return;
		}
		mPaymentSystem.onUiCreated();
	}

	public boolean purchase(String productID) {
		if (mPaymentSystem == null) {
			Logger.error("[InAppPurchase] unable to start purchase: no active payment system");
			return false;
		}
		Logger.info("[InAppPurchase] start purchase: " + productID);
		return mPaymentSystem.purchase(productID);
	}

	public int isPurchaseAvailable() {
		// -26 is returned when no primary system exists; otherwise the system's own status is
		// passed through.
		int res = -26;
		if (mPaymentSystem == null) {
			Logger.error("[InAppPurchase] unable to start purchase: no active payment system");
			return res;
		}
		res = mPaymentSystem.isPurchaseAvailable();
		Logger.info("[InAppPurchase] purchase is available with status: " + res);
		return res;
	}

	public boolean QueryPrices(String[] elements) {
		if (mPaymentSystem == null) {
			Logger.error("[InAppPurchase] unable to query prices: no active payment system");
			return false;
		}
		return mPaymentSystem.QueryPrices(elements);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPaymentSystem != null)
			mPaymentSystem.onActivityResult(requestCode, resultCode, data);
	}

	public void destroy() {
		if (mPaymentSystem != null)
			mPaymentSystem.destroy();
	}

	static boolean hasFramework() {
		return ACountry.mNativeLibIsLoaded;
	}

	static private native boolean nativePurchaseComplete(
			String pAppStoreID,
			String pSignedData) ;
	/**
	 * Returns the native call's result, or false when the native library is not loaded, in which
	 * case the completed purchase is only logged.
	 */
	static public boolean onPurchaseComplete(int paymentSystem,
			String productId,
			String pSignedData) {
		Logger.info("[InAppPurchase] complete purchase: " + productId);

		boolean sent = false;
		if (hasFramework()) {
			sent = nativePurchaseComplete(productId, pSignedData);
		}
		else {
			Logger.info("[InAppPurchase] onPurchaseComplete: native lib is not loaded, nativePurchaseComplete not called");
		}
		return sent;
	}

	static private native void nativePurchaseError(
			String pAppStoreID,
			long	status);
	/**
	 * The int status is widened to the native long parameter; without the native library the error
	 * is only logged.
	 */
	static public void onPurchaseError(int paymentSystem,
			String productId,
			int status) {
		Logger.error("[InAppPurchase] fail purchase: " + productId);

		if (hasFramework())
			nativePurchaseError(productId, status);
		else {
			Logger.info("[InAppPurchase] onPurchaseError: native lib is not loaded, nativePurchaseError not called");
		}
	}

	/**
	 * Goes straight to Fortumo, whichever primary system was chosen.
	 */
	public boolean fortumoPurchase(long network, String userId, String displayString, boolean isCoins) {
		if (mFortumo == null)
		{
			return false;
		}

		return mFortumo.purchase(network, userId, displayString, isCoins);

	}

	public PaymentSystemFortumo getFortumo()
	{
		return mFortumo;
	}
}
