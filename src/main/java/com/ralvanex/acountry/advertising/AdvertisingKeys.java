/*
 * Builds a map from "service/key" to the service's own key from the rows of TABLE, once when the
 * class loads, and answers lookups against it. getKeys reads an entry or null. hasEnabled tells
 * whether the entry is there and not empty, and verifyKeys throws in those same two cases, so a
 * caller can look a key up and then verify it before sending. The map is filled only in the static
 * block and is never changed afterwards.
 */
package com.ralvanex.acountry.advertising;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * The keys each advertising and statistics service is set up with, looked up by the service's
 * name and the game's key: an event ("action[#subtype][#label][#category]"), "revenue", or
 * "app_id" for the service's own id. A key that has no entry here is not sent to that service.
 */
public class AdvertisingKeys {

	/**
	 * The game's key under which a service's own id is kept; getKeys(service) looks up this key.
	 */
	public static final String APP_ID_KEY = "app_id";

	public static class Entry {
		/** The service's own name or id for the key; empty switches the key off. */
		public final String key_0;

		Entry(String key_0) {
			this.key_0 = key_0;
		}
	}

	// service, game's key, service's key
	private static final String[][] TABLE = {
		{ "AdxTracking", "revenue", "1" },
		{ "AdxTracking", "LevelUp", "LevelUp" },
		{ "AdxTracking", "PayWindow", "PayWindow" },
		{ "AdxTracking", "TutorFinish", "TutorFinish" },
		{ "AdxTracking", "TutorFinish#force", "TutorFinish" },

		{ "AppsFlyer", "revenue", "1" },

		{ "Facebook", APP_ID_KEY, "YOUR_FACEBOOK_APP_ID" },
		{ "Facebook", "revenue", "1" },
		{ "Facebook", "LevelUp", "LevelUp" },
		{ "Facebook", "PayWindow", "PayWindow" },
		{ "Facebook", "TutorFinish", "TutorFinish" },
		{ "Facebook", "TutorFinish#force", "TutorFinish" },

		{ "GoogleAnalytics", "revenue", "1" },

		{ "GrowMobile", "revenue", "1" },
		{ "GrowMobile", "LevelUp", "LevelUp" },
		{ "GrowMobile", "PayWindow", "PayWindow" },
		{ "GrowMobile", "TutorFinish", "TutorFinish" },
		{ "GrowMobile", "TutorFinish#force", "TutorFinish" },

		{ "TapjoyConnect", "friend_invite", "YOUR_TAPJOY_FRIEND_INVITE_ACTION_ID" },
		{ "TapjoyConnect", "TutorFinish", "YOUR_TAPJOY_TUTORIAL_ACTION_ID" },
		{ "TapjoyConnect", "TutorFinish#force", "YOUR_TAPJOY_TUTORIAL_ACTION_ID" },

		// Answers' events and the item name of its purchases
		{ "Fabric_android", "revenue", "1" },
		{ "Fabric_android", "sale_revenue", "In-app purchase" },
		{ "Fabric_android", "LevelUp", "LevelUp" },
		{ "Fabric_android", "PayWindow", "PayWindow" },
		{ "Fabric_android", "TutorFinish", "TutorFinish" },
		{ "Fabric_android", "TutorFinish#force", "TutorFinish" },
		// the events Fabric adds its partner attributes to
		{ "Fabric", "LevelUp", "LevelUp" },
	};

	/**
	 * Keyed by service and game's key joined with "/", e.g. "Facebook/LevelUp"; a later row with
	 * the same pair would replace an earlier one.
	 */
	private static final HashMap<String, Entry> entries = new HashMap<String, Entry>();

	static {
		for (String[] row : TABLE) {
			entries.put(row[0] + "/" + row[1], new Entry(row[2]));
		}
	}

	/**
	 * @return the entry of the key for the service, or null when it has none
	 */
	public static Entry getKeys(String service, String key) {
		// Both parts go into the key as they are, so names match case-sensitively, and a null part
		// becomes the text "null", which finds nothing.
		return entries.get(service + "/" + key);
	}

	/**
	 * @return the service's own id entry, or null when it has none
	 */
	public static Entry getKeys(String service) {
		return getKeys(service, APP_ID_KEY);
	}

	/**
	 * True only when the entry exists and its key_0 is neither null nor empty: "TutorFinish#force"
	 * for TapjoyConnect gives true, "LevelUp" for AppsFlyer gives false.
	 */
	public static boolean hasEnabled(String service, String key) {
		Entry entry = getKeys(service, key);
		return entry != null && !TextUtils.isEmpty(entry.key_0);
	}

	/**
	 * Throws when the entry is missing or empty, so that nothing is sent with it.
	 */
	public static void verifyKeys(Entry entry) {
		if (entry == null || TextUtils.isEmpty(entry.key_0)) {
			throw new IllegalArgumentException("[AdvertisingKeys] missing or empty keys");
		}
	}
}
