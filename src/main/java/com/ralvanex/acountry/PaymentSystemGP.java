/*
 * Runs Google Play in-app purchases for the game through a BillingClient. start connects once, and
 * purchase launches the billing flow for one product. onPurchasesUpdated then receives the
 * outcome: failures go to onPurchaseError with the game's status code, and each verified purchase
 * goes to onPurchaseComplete. Consumption is asynchronous and only logged in onConsumeResponse.
 */
package com.ralvanex.acountry;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Google Play billing. A purchase reaches the game only when Google Play's signature over its data
 * verifies with the game's public key (GameConfig.getBase64EncodedPublicKey); it is then consumed,
 * so that the same product can be bought again.
 */
public class PaymentSystemGP extends PaymentSystem implements PurchasesUpdatedListener, BillingClientStateListener, ConsumeResponseListener
{
	/**
	 * Null until start and again after stop; isPurchaseAvailable treats null as not ready.
	 */
	private BillingClient mBillingClient = null;
	// The product of the purchase in progress: Google Play names none when a purchase fails.
	private String mProductID = "";

	PaymentSystemGP(ACountry activity) {
		super(activity);
		Logger.info("[PS_GP] init");
	}

	@Override
	public int getPaymentSystem() {
		return 0;
	}

	@Override
	public boolean start() {
		Logger.info("[PS_GP] start");
		// Only the first start builds and connects a client; later calls return true without
		// reconnecting.
		if (mBillingClient == null) {
			// This object receives purchase updates through setListener and the connection result
			// through startConnection.
			mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
			mBillingClient.startConnection(this);
		}
		return true;
	}

	@Override
	public void stop() {
		Logger.info("[PS_GP] stop");
		if (mBillingClient != null) {
			// The client is dropped after the connection ends, so a later start builds a new one.
			mBillingClient.endConnection();
			mBillingClient = null;
		}
	}

	@Override
	public void onUiCreated() {
		Logger.info("[PS_GP] ui created");
	}

	@Override
	public boolean purchase(String productID) {
		Logger.info("[PS_GP] start purchase for product: " + productID);
		// Refuses before touching the client while it is null or not yet connected.
		if (isPurchaseAvailable() != 0) {
			Logger.error("[PS_GP] unable to start purchase: billing is not connected");
			return false;
		}
		// Stored before launching, so onPurchasesUpdated can report a failure against this
		// product.
		mProductID = productID;
		int response = mBillingClient.launchBillingFlow(mActivity,
				BillingFlowParams.newBuilder().setSku(productID).setType(BillingClient.SkuType.INAPP).build());
		if (response != BillingResponse.OK) {
			// A flow that fails to launch reports through the same error path as a failed
			// purchase; for example, ITEM_ALREADY_OWNED gives -4.
			onPurchaseError(productID, getSQPurchaseStatus(response));
			return false;
		}
		return true;
	}

	@Override
	public int isPurchaseAvailable() {
		// -15 is the game's "unknown or not ready state".
		return (mBillingClient != null && mBillingClient.isReady()) ? 0 : -15;
	}

	@Override
	public void onBillingSetupFinished(int responseCode) {
		// Only logged; readiness is read later from the client's isReady, not kept here.
		Logger.info("[PS_GP] billing setup finished with response: " + responseCode);
	}

	@Override
	public void onBillingServiceDisconnected() {
		Logger.warn("[PS_GP] billing service disconnected");
	}

	@Override
	public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
		// A null list counts as a failure even with OK, and the error is reported against the
		// stored product, which is the last one launched.
		if (responseCode != BillingResponse.OK || purchases == null) {
			Logger.error("[PS_GP] purchase failed with response: " + responseCode);
			onPurchaseError(mProductID, getSQPurchaseStatus(responseCode));
			return;
		}
		for (Purchase purchase : purchases) {
			// Each purchase is checked separately; the signature covers the original JSON exactly
			// as received, so it is passed unparsed.
			if (!verifyPurchase(GameConfig.getBase64EncodedPublicKey(), purchase.getOriginalJson(), purchase.getSignature())) {
				Logger.error("[PS_GP] purchase signature is not valid for product: " + purchase.getSku());
				onPurchaseError(purchase.getSku(), -1);
			} else if (onPurchaseComplete(purchase.getSku(), purchase.getOriginalJson()) && mBillingClient != null) {
				mBillingClient.consumeAsync(purchase.getPurchaseToken(), this);
			}
		}
	}

	@Override
	public void onConsumeResponse(int responseCode, String purchaseToken) {
		Logger.info("[PS_GP] consumed purchase " + purchaseToken + " with response: " + responseCode);
	}

	/**
	 * True when signature (Base64) is the RSA signature over signedData of the key whose public half
	 * base64PublicKey holds. Any other signature, key or data gives false.
	 */
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		try {
			// The key is Base64-encoded X.509 public key data; a malformed key throws and ends in
			// the catch as false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			// The algorithm must match the one the signature was made with, or a genuine signature
			// fails to verify.
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// The hash covers the UTF-8 bytes of the JSON string.
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			// Bad Base64, an unknown algorithm or an unusable key all end here and count as not
			// verified.
			Logger.error("[PS_GP] signature check failed: " + e);
			return false;
		}
	}

	/**
	 * Google Play's answer as the game's purchase code, as PaymentSystemSamsung_V2 gives Samsung's.
	 */
	static int getSQPurchaseStatus(int response) {
		// SERVICE_DISCONNECTED and SERVICE_UNAVAILABLE both give -15; any code not listed, OK
		// included, gives -1.
		switch (response) {
			case BillingResponse.USER_CANCELED: return -20;			//canceled by user
			case BillingResponse.SERVICE_DISCONNECTED:
			case BillingResponse.SERVICE_UNAVAILABLE: return -15;	//unknown or not ready state
			case BillingResponse.BILLING_UNAVAILABLE: return -12;	//unsupported device
			case BillingResponse.ITEM_UNAVAILABLE: return -14;		//invalid or nonexistent product
			case BillingResponse.ITEM_ALREADY_OWNED: return -4;		//already subscribed
			default: return -1;										//unhandled
		}
	}
}
