/*
 * Posts notifications through ACountry.generateNotification and reads back what Robolectric's
 * notification manager holds, along with the history kept under the "notifications" key in the
 * package-named shared preferences. Every post is read back as id 0, so posted() always sees the
 * newest one. The tests cover the content intent that reopens ACity, the pre-Oreo inbox built from
 * the stored history, and how that history is cleared.
 */
package com.ralvanex.acountry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;

import com.ralvanex.acity.ACity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Notification posted() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	private String history() {
		return app.getSharedPreferences(GameConfig.getPackageName(), Context.MODE_MULTI_PROCESS).getString("notifications", null);
	}

	/**
	 * Builds a map from alternating keys and values; an odd number of arguments throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	private static HashMap<String, String> data(String... kv) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
		return map;
	}

	@Test
	public void oneMessageShowsAsBigTextAndOpensTheGameWithItsData() {
		ACountry.generateNotification(app, "City", "Taxes collected", data("notification_type", "3", "gift", "7"), false, true);
		Notification n = posted();
		assertEquals("City", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Taxes collected", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals("channel_01", n.getChannelId());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ACity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("INTENT_NOTIFICATION", false));
		assertEquals("7", ((Map<?, ?>) open.getSerializableExtra(Globals.LOCAL_NOTIFY_CUSTOM_DATA)).get("gift"));

		// With the fifth argument true, the data rides under the remote key rather than the local
		// one. At the runner's default SDK neither post leaves a history.
		ACountry.generateNotification(app, "City", "A gift", data("from", "bob"), true, false);
		open = shadowOf(posted().contentIntent).getSavedIntent();
		assertEquals("bob", ((Map<?, ?>) open.getSerializableExtra(Globals.REMOTE_NOTIFY_CUSTOM_DATA)).get("from"));
		assertNull(history());
	}

	@Test
	public void belowOreoTheHistoryShowsAsAnInboxUntilOpenedOrDeleted() {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is a static shared by all tests, so it is forced to N_MR1 here and restored in
		// finally.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
		try {
			ACountry.generateNotification(app, "City", "m0", data(), false, false);
			// The history stores each message behind a ":::" separator.
			assertEquals(":::m0", history());
			app.sendBroadcast(new Intent("NOTIFICATION_DELETED"));
			// The deleted broadcast is only delivered once the main looper runs, and it empties
			// the history.
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(history());

			for (int i = 1; i <= 3; i++) {
				ACountry.generateNotification(app, "City", "m" + i, data(), false, false);
			}
			Notification n = posted();
			// Three stored messages give a count of 3, and the inbox lines run newest first.
			assertEquals(3, n.number);
			CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
			assertArrayEquals(new String[] {"m3", "m2", "m1"}, new String[] {lines[0].toString(), lines[1].toString(), lines[2].toString()});

			for (int i = 4; i <= 30; i++) {
				ACountry.generateNotification(app, "City", "m" + i, data(), false, false);
			}
			// Thirty posts have been made since the history was cleared. The leading separator
			// makes split return an empty first piece, so 21 pieces means 20 messages are kept.
			assertEquals(21, history().split(":::").length);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void openingTheGameFromANotificationClearsTheHistory() {
		SharedPreferences prefs = app.getSharedPreferences(GameConfig.getPackageName(), Context.MODE_MULTI_PROCESS);
		// commit writes synchronously, so the seeded history is in place before the launch reads
		// it.
		prefs.edit().putString("notifications", ":::m1").commit();
		Intent fromNotification = new Intent(app, ACity.class).putExtra("INTENT_NOTIFICATION", true);
		ActivityController<ACity> controller = Host.launch(fromNotification);
		assertNull(history());

		prefs.edit().putString("notifications", ":::m2").commit();
		// A notification intent reaching a running activity clears the history just as a fresh
		// launch does.
		controller.newIntent(fromNotification);
		assertNull(history());
	}
}
