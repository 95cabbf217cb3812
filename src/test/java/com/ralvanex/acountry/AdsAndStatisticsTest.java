/*
 * Tests the game's ad manager and its statistics layers on a Robolectric-hosted activity. Each
 * test checks what every service did by reading the captured log, not by inspecting the services.
 * Every test launches through Host, which clears the log. It then drives the members of the
 * GameMain singleton and uses assertInOrder to check the order of the log lines. The ad test
 * starts a loopback HTTP server and makes it the proxy for both the HTTP client and the system
 * properties. It also runs AsyncTasks inline, so network work finishes before the asserts. System
 * properties set here are cleared in finally blocks so they cannot leak into later tests.
 */
package com.ralvanex.acountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AdsAndStatisticsTest {

	/**
	 * Each part must occur at or after the end of the previous match, so the parts must appear in
	 * the given order, though other text may sit between them. For example, parts "a","b" pass on
	 * "xaYb" but fail on "bXa", because the search for "b" starts after "a".
	 */
	private static void assertInOrder(String log, String... parts) {
		int at = 0;
		for (String part : parts) {
			int found = log.indexOf(part, at);
			assertTrue("missing in order: " + part, found >= 0);
			// Moving past the whole match means one occurrence cannot satisfy two identical parts
			// in a row.
			at = found + part.length();
		}
	}

	@Test
	public void adManagerStartsTheServicesItKeepsAndStopsThemOnce() throws Exception {
		ACountry activity = Host.launch().get();
		AdManager ads = GameMain.instance().mAdManager;
		// AdFonic's tracker: a local server behind the HTTP client's proxy, 503 first, then 200
		AtomicInteger beacons = new AtomicInteger();
		// Port 0 lets the OS choose a free port, and a backlog of 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// Every path except /oapi/ comes here. The first request gets 503 and later ones get
			// 200, with no body (-1). The counter backs the final check that exactly two beacons
			// were sent.
			ex.sendResponseHeaders(beacons.incrementAndGet() == 1 ? 503 : 200, -1);
			ex.close();
		});
		// AdsMobi's download ping: the same server as the system's http proxy
		AtomicReference<String> ping = new AtomicReference<String>();
		server.createContext("/oapi/", ex -> {
			ping.set(ex.getRequestMethod() + " " + ex.getRequestURI());
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		// These properties cover clients that read the system proxy settings. The Apache client
		// gets its route set separately on the next line.
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		ACountry.getDefaultHttpClient().getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
				new HttpHost(server.getAddress().getHostString(), server.getAddress().getPort()));
		// AsyncTasks run on the calling thread, so their work and callbacks finish inside each
		// call below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			// This first run has no device id. The download ping is expected to log a StartSession
			// failure, and the first beacon gets 503, so the install flag stays unset.
			ads.Initialize(activity);
			assertNull(activity.getSharedPreferences("com.adfonic", 0).getString("INSTALL_TRACKED", null));
			ads.Shutdown();
			// The second Shutdown must do nothing: the stopSession count below stays at 1.
			ads.Shutdown();
			String log = Host.log();
			assertInOrder(log, "message: nativeRegisterStatistics(com.ralvanex.acountry.AdManager@",
					"InMobi: startSession appId=YOUR_INMOBI_APP_ID", "Flurry: onStartSession apiKey=YOUR_FLURRY_API_KEY",
					"[AdAsyncTask] 4 ads for async task", "AdManager$AdsMobi] StartSession fail",
					"Millennial: reportConversionWithGoalId goalId=YOUR_MILLENNIAL_GOAL_ID",
					"TapJoy: requestTapjoyConnect appId=YOUR_TAPJOY_APP_ID secretKey=YOUR_TAPJOY_SECRET_KEY",
					"AdServiceInMobi] StopSession begin", "InMobi: stopSession", "Flurry: onEndSession started=true",
					"AdFonic] StopSession begin", "Millennial] StopSession begin", "TapJoy] StopSession begin");
			// The session that failed to start is never stopped.
			assertFalse(log.contains("AdsMobi] StopSession"));
			assertEquals(1, Host.count("InMobi: stopSession"));

			// Once a device id exists, the ping succeeds and carries the id lowercased as ownid.
			shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35ABC");
			ads.Initialize(activity);
			assertTrue(ping.get(), ping.get().startsWith("GET http://soma.smaato.net/oapi/dl.jsp?app=com.ralvanex.acity&ownid=35abc&version=1.0&"));
			// The second beacon got 200, which stores INSTALL_TRACKED. The third Initialize
			// therefore sends no beacon, and the count stays at 2.
			assertEquals("true", activity.getSharedPreferences("com.adfonic", 0).getString("INSTALL_TRACKED", null));
			ads.Initialize(activity);
			assertEquals(2, beacons.get());
		} finally {
			// These are cleared in finally so that a failed assert does not leave proxy settings
			// behind for other tests.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
	}

	@Test
	public void kontagentStatisticsSendsWhatTheGameGives() {
		Host.launch();
		Statistics stats = GameMain.instance().mStatistics;
		// The first init opens a test-mode session and the second reopens it in production mode.
		// The log shows both.
		assertTrue(stats.init("kt-key", "u1", true));
		assertTrue(stats.init("kt-key", "u1", false));
		assertTrue(stats.sendAppAdded("u1"));
		assertTrue(stats.sendUserInfo("u1", true, 12));
		// A level of 0 and empty label strings are left out of the event. With level 3 and three
		// labels, the l, st2 and st3 fields appear.
		assertTrue(stats.sendCustomEvent("u1", "quest", 5, 0, "a", "", ""));
		assertTrue(stats.sendCustomEvent("u1", "quest", 5, 3, "a", "b", "c"));
		// "a,b" sends two invites. An empty list and a bare comma are rejected, logged as empty
		// recipient and wrong delimiter.
		assertTrue(stats.sendInviteInfo("u1", "a,b"));
		assertFalse(stats.sendInviteInfo("u1", ""));
		assertFalse(stats.sendInviteInfo("u1", ","));
		// An empty string is accepted for the last argument, but null makes the call fail.
		assertTrue(stats.sendRevenueTracking("u1", "buy", 100, 3, ""));
		assertFalse(stats.sendRevenueTracking("u1", "buy", 100, 3, null));
		HashMap<String, String> device = new HashMap<String, String>();
		device.put("d", "phone");
		assertTrue(stats.sendDeviceInfo(device));
		stats.deinit();
		String log = Host.log();
		assertInOrder(log, "Kontagent: startSession apiKey=kt-key mode=test",
				"Kontagent: sendDeviceInformation {v_maj=0, v_min=0, v_rev=0} apiKey=kt-key", "Kontagent: heartbeat",
				"Kontagent: startSession apiKey=kt-key mode=production",
				"Kontagent: applicationAdded {s=u1}", "Kontagent: userInformation {f=12, g=m, s=u1}",
				"Kontagent: customEvent quest {s=u1, st1=a, v=5}",
				"Kontagent: customEvent quest {l=3, s=u1, st1=a, st2=b, st3=c, v=5}",
				"Kontagent: inviteSent 2 tag=", "empty recipient", "wrong delimiter",
				"Kontagent: revenueTracking 100 {s=u1, tu=buy}", "unable to sendRevenueTracking",
				"Kontagent: sendDeviceInformation {d=phone}",
				"Kontagent: stopSession apiKey=kt-key");
		// Exactly one line each proves that the rejected calls sent nothing.
		assertEquals(1, Host.count("Kontagent: inviteSent"));
		assertEquals(1, Host.count("Kontagent: revenueTracking"));
	}

	@Test
	public void googleAnaliticsSendsOnlyAfterItsSession() {
		Host.launch();
		GoogleAnalitics gan = GameMain.instance().mGoogleAnalitics;
		// Both sends return false before startSession.
		assertFalse(gan.sendCustomEvent("u1", "shop", "open", "bank", 3));
		assertFalse(gan.sendRevenueTracking("u1", "buy", "gold", 0.5f));
		assertTrue(gan.startSession("u1", "UA-1"));
		assertTrue(gan.sendCustomEvent("u1", "shop", "open", "bank", 3));
		assertTrue(gan.sendRevenueTracking("u1", "buy", "gold", 0.5f));
		gan.stopSession();
		String log = Host.log();
		// The count fixes the total number of tagged lines, so the two refused calls cannot have
		// logged under this tag.
		assertEquals(4, Host.count("GoogleAnalytics: "));
		assertInOrder(log, "GoogleAnalytics: trackEvent category=shop action=open label=bank value=3 account=UA-1",
				"GoogleAnalytics: trackTransactions [Transaction(order= total=0.5 store=gold tax=0.0 shipping=0.0), "
						+ "Item(order= sku=gold price=0.5 count=1 name=gold category=buy)] account=UA-1");
	}

	/**
	 * Builds params in the shape the statistics layer reads: action in subtype_1, label in
	 * subtype_3, category in event, and a fixed value of "1". For example, the category "level_12"
	 * leads to level 12 in the logs.
	 */
	private static HashMap<String, String> event(String action, String label, String category) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("subtype_1", action);
		params.put("subtype_2", "");
		params.put("subtype_3", label);
		params.put("event", category);
		params.put("value", "1");
		return params;
	}

	/**
	 * Builds one chosen key plus a fixed product id and transaction type, so each test only varies
	 * the field under test.
	 */
	private static HashMap<String, String> param(String key, String value) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(key, value);
		params.put("product_id", "gold");
		params.put("transaction_type", "buy");
		return params;
	}

	@Test
	public void statisticsServicesGetEachEventInOrder() {
		// Turns one service off through the availability check the engine reads; the log shows it
		// is never loaded. The property is cleared right after init.
		System.setProperty("engine.nativeIsServiceAvailable.AppsFlyer", "false");
		ACountry activity;
		try {
			activity = Host.launch().get();
			// Crashlytics is set up before the statistics init, and the log then shows the Fabric
			// service as loaded.
			activity.initCrashlytics();
			GameMain.instance().mStatisticsServices.init("key", "UA-2", false);
		} finally {
			System.clearProperty("engine.nativeIsServiceAvailable.AppsFlyer");
		}
		com.ralvanex.acountry.statistics.Statistics stats = GameMain.instance().mStatisticsServices;
		stats.sendCustomEvent("u1", event("LevelUp", "", "level_12"));
		// TutorFinish with an empty label reaches the services with custom=1. With the label
		// "force" it gets custom=0, and fewer services report it.
		stats.sendCustomEvent("u1", event("TutorFinish", "", ""));
		stats.sendCustomEvent("u1", event("TutorFinish", "force", ""));
		// An event name the layer doesn't map reaches only the analytics event tracker and a
		// failing custom send, as the negative regex below also checks.
		stats.sendCustomEvent("u1", event("Nothing", "", ""));
		stats.sendRevenueTracking("u1", param("price", "0.99"));
		// The same raw price string reaches Answers in a different unit from the other services,
		// as the two logPurchase lines show.
		stats.sendRevenueTracking("u1", param("price", "499"));
		stats.sendUserInfo("u1", param("user_id", "p42"));
		stats.sendInviteInfo("u1", param("recipient_ids", "a,b"));
		String log = Host.log();
		assertInOrder(log, "message: nativeIsServiceAvailable(AdxTracking)", "service 'AdxTracking' is loaded",
				"message: nativeIsServiceAvailable(AppsFlyer)", "service 'Facebook' is loaded", "service 'Fabric' is loaded",
				"GoogleAnalytics: startNewSession UA-2",
				"AdX: event LevelUp data= currency= custom=12", "Facebook: logEvent fb_mobile_level_achieved {fb_level=12}",
				"GoogleAnalytics: trackEvent category=level_12 action=LevelUp", "GrowMobile: reportAction LevelUp value=12",
				"[TapJoy] sendCustomEvent exception", "Answers: logCustom LevelUp {ui_level=12}",
				"AdX: event TutorFinish data= currency= custom=1", "Facebook: logEvent fb_mobile_tutorial_completion",
				"GrowMobile: reportAction TutorFinish value=1", "TapJoy: actionComplete YOUR_TAPJOY_TUTORIAL_ACTION_ID",
				"Answers: logCustom TutorFinish {}",
				"AdX: event TutorFinish data= currency= custom=0", "GrowMobile: reportAction TutorFinish value=0",
				"GoogleAnalytics: trackEvent category= action=Nothing", "[TapJoy] sendCustomEvent exception",
				"AdX: event Sale data=0.99 currency=USD custom=", "Facebook: logPurchase 0.99 USD",
				"GoogleAnalytics: trackTransactions", "GrowMobile: reportInAppPurchase 0.99 USD",
				"Answers: logPurchase price=0.0098", "Answers: logPurchase price=4.99 currency=USD name=In-app purchase id=gold",
				"Crashlytics: setUserIdentifier p42", "TapJoy: actionComplete YOUR_TAPJOY_FRIEND_INVITE_ACTION_ID");
		assertFalse(log.contains("service 'AppsFlyer' is loaded") || log.contains("AppsFlyer: "));
		// (?s) lets .* cross line breaks, so the whole log is searched for a send of the unmapped
		// event.
		assertFalse(log.matches("(?s).*(AdX: event|reportAction|logCustom) Nothing.*"));
	}

	@Test
	public void fabricSkipsItsSendsWhenSettingsTurnItOff() throws Exception {
		ACountry activity = Host.launch().get();
		// The settings file in the documents directory must exist before initCrashlytics. Both
		// Fabric parts are then off, and each send only logs that it was skipped.
		String documents = new ApplicationActivityDirectory(null, activity).getDocumentDirectory();
		try (FileWriter ini = new FileWriter(documents + "/settings.ini")) {
			ini.write("[fabric]\nanswers_enable = 0\ncrashlytics_enable = 0\n");
		}
		activity.initCrashlytics();
		com.ralvanex.acountry.statistics.Statistics stats = GameMain.instance().mStatisticsServices;
		stats.init("key", "UA-3", false);
		stats.sendCustomEvent("u1", event("LevelUp", "", "level_12"));
		stats.sendRevenueTracking("u1", param("price", "499"));
		stats.sendUserInfo("u1", param("user_id", "p42"));
		String log = Host.log();
		assertInOrder(log, "Answers didn't initialize, skip sendCustomEvent", "Answers didn't initialize, skip sendRevenueTracking",
				"Crashlytics didn't initialize, skip sendUserInfo");
		assertFalse(log.contains("Answers: "));
		assertFalse(log.contains("Crashlytics: "));
	}
}
