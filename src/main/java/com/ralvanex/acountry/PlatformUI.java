/*
 * Lets the game open outside URLs: only the http, https and market schemes go to an ACTION_VIEW
 * intent, and anything else is declined so the caller can handle it.
 */
package com.ralvanex.acountry;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * What the platform does with what the game leaves to it.
 */
public class PlatformUI {

	private final Activity mActivity;

	PlatformUI(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Opens a web or market URL in the app that views it.
	 * @return true when the URL was opened
	 */
	public boolean handleOpenUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		// getScheme returns null for a URL without a scheme, which fails all three checks; the
		// comparison is case-sensitive, so "HTTP" is declined too.
		if (!"http".equals(scheme) && !"https".equals(scheme) && !"market".equals(scheme)) {
			Logger.info("[PlatformUI] url not handled: " + url);
			return false;
		}
		// startActivity throws when no app can view the URI; that is caught and reported as false.
		try {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			Logger.info("[PlatformUI] url opened: " + url);
			return true;
		} catch (Exception e) {
			Logger.error("[PlatformUI] unable to open url: " + url + " " + e);
			return false;
		}
	}
}
