/*
 * Shows web content in a full-screen dialog with no title bar that holds a single WebView.
 * showPage builds a URL from a page and query parameters and loads it, while showProviderError
 * loads the given HTML directly. Both create a new dialog on every call and report failure as
 * false after logging, rather than throwing.
 */
package com.ralvanex.acountry;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * A full-screen window over the game that shows an HTML page or HTML text.
 */
public class HttpDialog extends Dialog {

	private final WebView mWebView;

	HttpDialog(Activity activity) {
		// The full-screen theme without a title bar makes the dialog cover the game entirely.
		super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		mWebView = new WebView(activity);
		setContentView(mWebView);
	}

	/**
	 * Shows the provider's error text, given as HTML.
	 */
	public static boolean showProviderError(Activity activity, String data, HashMap<String, String> params) {
		try {
			HttpDialog dialog = new HttpDialog(activity);
			// With a null base URL the HTML is loaded as given and decoded as UTF-8.
			dialog.mWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
			dialog.show();
			return true;
		} catch (Exception e) {
			Logger.error("[HttpDialog] showProviderError exception: " + e);
			return false;
		}
	}

	/**
	 * Shows the page with the params added to its query.
	 */
	public static boolean showPage(Activity activity, String page, HashMap<String, String> params) {
		try {
			// Query parameters already in page are kept, and each entry is appended URL-encoded in
			// the map's iteration order; for example, page "help.html" with {id=7} becomes
			// "help.html?id=7".
			Uri.Builder url = Uri.parse(page).buildUpon();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				url.appendQueryParameter(entry.getKey(), entry.getValue());
			}
			HttpDialog dialog = new HttpDialog(activity);
			dialog.mWebView.loadUrl(url.build().toString());
			dialog.show();
			return true;
		} catch (Exception e) {
			Logger.error("[HttpDialog] showPage exception: " + e);
			return false;
		}
	}
}
