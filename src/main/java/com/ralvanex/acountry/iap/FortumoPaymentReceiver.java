/*
 * Turns a payment broadcast into a PaymentResponse and, when a running game has an in-app purchase
 * object, passes it to that object's PaymentSystemFortumo according to its billing status. With no
 * running game the status is only logged and the payment goes nowhere.
 */
package com.ralvanex.acountry.iap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fortumo.android.Fortumo;
import com.fortumo.android.PaymentResponse;
import com.ralvanex.acountry.GameMain;
import com.ralvanex.acountry.InAppPurchase;
import com.ralvanex.acountry.Logger;

/**
 * Fortumo's payment broadcast, which PaymentSystemFortumo.start enables with the app's payment
 * permission: each payment status goes to the running game's PaymentSystemFortumo.
 */
public class FortumoPaymentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PaymentResponse response = new PaymentResponse(intent);
		InAppPurchase iap = GameMain.haveInstance() ? GameMain.instance().getInAppPurchase() : null;
		if (iap == null) {
			Logger.error("[PS_FORTUMO] payment status " + response.getBillingStatus() + " dropped: the game is not running");
			return;
		}
		PaymentSystemFortumo fortumo = iap.getFortumo();
		// Billed, pending and failed go to their own handlers; every other status is handed on as
		// canceled.
		switch (response.getBillingStatus()) {
			case Fortumo.MESSAGE_STATUS_BILLED:
				fortumo.onFortumoPaymentSuccess(response);
				break;
			case Fortumo.MESSAGE_STATUS_PENDING:
				fortumo.onFortumoPaymentPending(response);
				break;
			case Fortumo.MESSAGE_STATUS_FAILED:
				fortumo.onFortumoPaymentFailed(response);
				break;
			default:
				fortumo.onFortumoPaymentCanceled(response);
				break;
		}
	}
}
