/*
 * Loads the engine library once for the process and fills in the app-specific hooks that ACountry
 * leaves open: the plain and localized names, help and support pages shown in an HttpDialog, and
 * the back press, which the game gets before the activity does.
 */
package com.ralvanex.acity;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.HttpDialog;
import com.ralvanex.acountry.Logger;

import java.util.HashMap;

/**
 * The game's activity: loads the engine library and fills in what ACountry leaves to the app.
 */
public class ACity extends ACountry {

	static {
		// A static block runs when the class loads, before any instance exists, so
		// mNativeLibIsLoaded is set before GameMain.init reads it; a missing library is only
		// logged, and init then returns false.
		try {
			System.loadLibrary("acity");
			mNativeLibIsLoaded = true;
			Logger.info("[ACity] engine library loaded");
		} catch (UnsatisfiedLinkError e) {
			Logger.error("[ACity] unable to load the engine library: " + e.getMessage());
		}
	}

	@Override
	public String getApplicationName() {
		return "ACity";
	}

	@Override
	public String getLocalizeApplicationName() {
		return getString(R.string.app_name);
	}

	@Override
	public boolean openHtmlHelpWindow(final String page, final HashMap<String, String> params) {
		return HttpDialog.showPage(this, page, params);
	}

	@Override
	public boolean openHtmlSupportWindow(final String page) {
		// Support pages carry no query parameters, so the empty map leaves the page URL unchanged.
		return HttpDialog.showPage(this, page, new HashMap<String, String>());
	}

	@Override
	public void onBackPressed() {
		// The game answers first; only a press it did not take goes back.
		if (!onBackButtonPressed()) {
			super.onBackPressed();
		}
	}
}
