/*
 * Passes activity results from the Odnoklassniki OAuth login back to the SDK. setAuthListener must
 * be called before the login activity returns; otherwise the result is only logged and dropped.
 */
package com.ralvanex.acountry.socnetapi;

import android.content.Intent;

import com.ralvanex.acountry.Logger;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkAuthListener;

public class OdnoklassnikiDelegate {
	private final String TAG = "[odnoklassniki] ";
	private OkAuthListener authListener = null;
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			if (authListener != null) {
				// Only OAuth request codes are passed on; other activity results are ignored
				// without logging.
				if (Odnoklassniki.getInstance().isActivityRequestOAuth(requestCode)) {
					Logger.verbose(TAG + "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
					Odnoklassniki.getInstance().onAuthActivityResult(requestCode, resultCode, intent, authListener);
				}
			} else {
				Logger.verbose(TAG + "onActivityResult error: authListener is null");
			}
		} catch (Exception ex) {
			Logger.error(TAG + "onActivityResult exception: " + ex.getMessage());
		}
	}
	
	public void setAuthListener(OkAuthListener listener) {
		authListener = listener;
	}
}
