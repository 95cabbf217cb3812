/*
 * Sends all game logging to android.util.Log under the single tag ACountry, with one method per
 * priority, so logcat can filter the game by that tag.
 */
package com.ralvanex.acountry;

import android.util.Log;

/**
 * The game's log: every message goes to android.util.Log under one tag.
 */
public class Logger {
	public static final String TAG = "ACountry";

	public static void verbose(String msg) { Log.v(TAG, msg); }
	public static void debug(String msg) { Log.d(TAG, msg); }
	public static void info(String msg) { Log.i(TAG, msg); }
	public static void warn(String msg) { Log.w(TAG, msg); }
	public static void error(String msg) { Log.e(TAG, msg); }
	/**
	 * Log has no helper for the ASSERT priority, so it is written through println.
	 */
	public static void fatal(String msg) { Log.println(Log.ASSERT, TAG, msg); }
}
