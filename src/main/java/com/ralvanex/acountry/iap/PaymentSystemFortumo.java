/*
 * Runs Fortumo payments for the game and passes their results to native code. start() enables the
 * payment broadcast and logs the device's carrier codes. purchase() reads the service ID and
 * secret for the given network and coin flag, then has the activity launch the payment. The
 * outcome arrives through the onFortumoPayment callbacks, and each one calls the native method
 * with an "amount name" string and a numeric status that depends on the callback and on whether
 * the response is valid.
 */
package com.ralvanex.acountry.iap;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.fortumo.android.Fortumo;
import com.fortumo.android.PaymentRequestBuilder;
import com.fortumo.android.PaymentResponse;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.GameConfig;
import com.ralvanex.acountry.Logger;

public class PaymentSystemFortumo {

	private ACountry mActivity;
	
	public PaymentSystemFortumo(ACountry activity) {
		mActivity = activity;		
		Logger.info("[PS_FORTUMO] init");
	}
	
	public boolean start() {
		Logger.info("[PS_FORTUMO] start");
		// Payment broadcasts are sent under this permission name.
		Fortumo.enablePaymentBroadcast(mActivity, "com.ralvanex.acountry.PAYMENT_BROADCAST_PERMISSION");
		// Mobile country and network codes and the SIM operator are only logged and have no effect
		// on the purchase.
		int mcc = mActivity.getResources().getConfiguration().mcc;
		int mnc = mActivity.getResources().getConfiguration().mnc;
		String operator = "";
		TelephonyManager phone = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		if (phone != null) operator = phone.getSimOperator();
		Fortumo.setLoggingEnabled(true);
		Logger.info("[PS_FORTUMO] mcc: " + mcc + " mnc: " + mnc + " operator: " + operator);
		return true;
	}

	public void stop() { Logger.info("[PS_FORTUMO] stop"); }	
	
	public boolean purchase(long pixion_network, String iap_id, String iap_name, boolean is_coins) {				
		boolean result = true;
		
		// Credentials are chosen by network and by whether coins are being bought.
		Bundle fortumo_prefs = GameConfig.getFortumoPreferences(pixion_network, is_coins);
		
		String sid = fortumo_prefs.getString("service_id");
		String appSecret = fortumo_prefs.getString("app_secret");
		
		Logger.info("[PS_FORTUMO] start fortumo purchase for network: " + pixion_network + " user_id: " + iap_id + " is_coins: " + is_coins + " sid: " + sid);
		
		// A missing or empty service ID or secret stops the purchase before any request is made,
		// and false is returned.
		if (sid == null || sid.length() == 0 || appSecret == null || appSecret.length() == 0) {
			Logger.info("[PS_FORTUMO] wrong fortumo prefs");
			result = false;
		} else {
			PaymentRequestBuilder bldr = new PaymentRequestBuilder();            

			bldr.setDisplayString(iap_name);
			// Set the Fortumo Service ID and the Secret:
			bldr.setService(sid, appSecret);

			// Set user in app id (purchase id)
			bldr.setProductName(iap_id);
			
			// The result does not come back here; it arrives later through one of the
			// onFortumoPayment callbacks.
			mActivity.makeFortumoPayment(bldr.build());	
		}
		
		return result;
	}
	
	
	public void onFortumoPaymentCanceled(PaymentResponse paymentResponse) {
		Logger.error("[PS_FORTUMO] fortumo payment canceled for product: " + printFortumoResponse(paymentResponse));		
		if (isValidFortumoResponse(paymentResponse)) {						
	        // A cancellation with a complete response reports status 0; an incomplete one reports
	        // 1, the same as a failure.
	        nativeFortumoPurchaseComplete(formatFortumoResponse(paymentResponse), 0);                
		} else {
	        nativeFortumoPurchaseComplete(formatFortumoResponse(paymentResponse), 1);
		}
    }    
	
	public void onFortumoPaymentFailed(PaymentResponse paymentResponse) {
		Logger.error("[PS_FORTUMO] fortumo payment failed for product: " + printFortumoResponse(paymentResponse));		
		// Failures always report status 1, whether or not the response is complete.
		nativeFortumoPurchaseComplete(formatFortumoResponse(paymentResponse), 1);
    }
	
    public void onFortumoPaymentPending(PaymentResponse paymentResponse) {
    	Logger.info("[PS_FORTUMO] fortumo payment pending for product: " + printFortumoResponse(paymentResponse));		
    	if (isValidFortumoResponse(paymentResponse)) {			
    		// New payment has been initiated, wait for Payment Success callback
            nativeFortumoPurchaseComplete(formatFortumoResponse(paymentResponse), 3);
		} else {
	        nativeFortumoPurchaseComplete(formatFortumoResponse(paymentResponse), 1);
		}
   }
    
    
    
    public void onFortumoPaymentSuccess(PaymentResponse paymentResponse) {
    	Logger.info("[PS_FORTUMO] fortumo payment success for product: " + printFortumoResponse(paymentResponse));
    	
    	if (isValidFortumoResponse(paymentResponse)) {			
            // A complete success response reports status 3; an incomplete one reports 1.
            nativeFortumoPurchaseComplete(formatFortumoResponse(paymentResponse), 3);
		} else {
	        nativeFortumoPurchaseComplete(formatFortumoResponse(paymentResponse), 1);
		}
    }
    
    
    // A response is valid when it carries both a credit amount and a credit name
    protected boolean isValidFortumoResponse(PaymentResponse paymentResponse) {
 		
 		// Checks run in order: null response, then credit amount, then credit name, and the first
 		// missing value is the one logged.
 		boolean result = false;
 		
     	if (paymentResponse == null) {
     		Logger.info("[PS_FORTUMO] fortumo response is null");     
     	} else if (paymentResponse.getCreditAmount() == null) {
     		Logger.info("[PS_FORTUMO] fortumo credit amount is null");
     	} else if (paymentResponse.getCreditName() == null) {
     		Logger.info("[PS_FORTUMO] fortumo credit name is null");
     	} else {     		
     		result = true;
     	}
    	
     	return result;    	
    }       
    
    protected String printFortumoResponse(PaymentResponse paymentResponse) {
    	return "amount: " + paymentResponse.getCreditAmount() + " " + paymentResponse.getCreditName() +
			" user: " + paymentResponse.getProductName() + 
			" service: " + paymentResponse.getServiceId();
    }
    
    protected String formatFortumoResponse(PaymentResponse paymentResponse) {
		// Amount and name joined by a space, for example amount 5 and name Gold give "5 Gold"; a
		// missing value appears as "null".
		return paymentResponse.getCreditAmount() + " " + paymentResponse.getCreditName();
    }
    
    /**
     * Receives the formatted credit string together with the status chosen by the callback.
     */
    private native void nativeFortumoPurchaseComplete(String response, int status);
    
}
