/*
 * Receives the activity's lifecycle calls and activity results for Facebook and, as shown, only
 * logs each one under the "[facebook] " tag, keeping nothing between calls. onCreate logs whether
 * a saved state was passed, and onActivityResult logs the request and result codes without reading
 * the intent.
 */
package com.ralvanex.acountry.socnetapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;

/**
 * Follows the activity's lifecycle for Facebook, as ACountry hands it on.
 */
public class FacebookDelegate extends NetworkDelegate {
	private static final String TAG = "[facebook] ";

	public FacebookDelegate(ACountry activity) {
		super(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		Logger.info(TAG + "onCreate, saved state: " + (savedInstanceState != null));
	}

	public void onStart() {
		Logger.info(TAG + "onStart");
	}

	public void onResume() {
		Logger.info(TAG + "onResume");
	}

	public void onPause() {
		Logger.info(TAG + "onPause");
	}

	public void onStop() {
		Logger.info(TAG + "onStop");
	}

	public void onDestroy() {
		Logger.info(TAG + "onDestroy");
	}

	public void onSaveInstanceState(Bundle outState) {
		Logger.info(TAG + "onSaveInstanceState");
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Logger.info(TAG + "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
	}
}
