/*
 * Checks ACity's web dialogs, its settings.ini reader and Fabric kit choice, and a few device
 * helpers: the HTTP client, assets, free storage and the tablet test. Each HTML window opens an
 * HttpDialog whose first content child is a WebView, read back through Robolectric shadows.
 * Settings come from settings.ini in the ApplicationActivityDirectory document directory.
 */
package com.ralvanex.acountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralvanex.acity.ACity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class WindowsAndSettingsTest {

	private static WebView shownPage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails unless the newest dialog is a showing HttpDialog.
		assertTrue(dialog instanceof HttpDialog && dialog.isShowing());
		return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void htmlWindowsShowWhatTheyWereGiven() {
		ACity activity = Host.launch().get();
		assertTrue(activity.openHtmlProviderErrorWindow("<b>Provider down</b>"));
		assertEquals("<b>Provider down</b>", shadowOf(shownPage()).getLastLoadDataWithBaseURL().data);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user", "u1");
		assertTrue(activity.openHtmlHelpWindow("https://help.example.com/faq", params));
		// The help window appends the params as a query string, while the support URL loads
		// unchanged.
		assertEquals("https://help.example.com/faq?user=u1", shadowOf(shownPage()).getLastLoadedUrl());
		assertTrue(activity.openHtmlSupportWindow("https://support.example.com/"));
		assertEquals("https://support.example.com/", shadowOf(shownPage()).getLastLoadedUrl());
	}

	@Test
	public void settingsComeFromTheDocumentDirectoryAndChooseTheFabricKits() throws IOException {
		ACity activity = Host.launch().get();
		// With no settings.ini every lookup is empty and all three kits are enabled.
		assertEquals("", activity.getStringFromSettings("fabric", "answers_enable"));
		assertTrue(Host.log().contains("Fabric.with kits=[Answers, Crashlytics, CrashlyticsNdk] debuggable=false"));

		File ini = new File(new ApplicationActivityDirectory(activity.getSharedPrefs(), activity).getDocumentDirectory(), "settings.ini");
		try (FileWriter w = new FileWriter(ini)) {
			w.write("[fabric]\nanswers_enable = 0\ndebug_mode = 1\n");
		}
		assertEquals("0", activity.getStringFromSettings("fabric", "answers_enable"));
		// A missing key or a missing section reads as an empty string.
		assertEquals("", activity.getStringFromSettings("fabric", "missing"));
		assertEquals("", activity.getStringFromSettings("missing", "answers_enable"));
		// Re-reading the settings with answers off and debug on drops the Answers kit and turns
		// debuggable on.
		activity.initCrashlytics();
		assertFalse(activity.getFabricAnswersEnable());
		assertTrue(activity.getFabricCrashlyticsEnable());
		assertTrue(activity.getFabricDebugMode());
		assertTrue(Host.log().contains("Fabric.with kits=[Crashlytics, CrashlyticsNdk] debuggable=true"));
	}

	@Test
	public void httpClientAssetsStorageAndScreenSize() {
		ACity activity = Host.launch().get();
		assertNotNull(ACountry.getDefaultHttpClient());
		// Reads the asset whole, so its bytes start with the Ogg "OggS" marker; a missing asset
		// gives null.
		assertEquals("OggS", new String(activity.getAssetFileBuffer("sounds/menu.ogg"), 0, 4));
		assertNull(activity.getAssetFileBuffer("missing.bin"));
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
		// ShadowStatFs uses 4096-byte blocks, so 10 available blocks give 40960. Both paths get
		// the same stats, so either one yields that value.
		assertEquals(Long.valueOf(10L * 4096), activity.getStorageFreeSpace());
		assertFalse(activity.isTablet(activity));
	}
}
