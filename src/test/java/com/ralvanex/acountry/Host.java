/*
 * Shared test helpers for the device side. launch clears the log, posts a sticky battery broadcast
 * and builds a resumed activity. log and count read back what was logged since that launch.
 * surface and each reach the activity view's fake surface holder so tests can call its callbacks.
 */
package com.ralvanex.acountry;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.SurfaceHolder;

import com.ralvanex.acity.ACity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.function.Consumer;

/**
 * The device's part in tests: the sticky battery broadcast a device always has, the activity's
 * launch, its view's surface, and the log.
 */
public class Host {

	public static ActivityController<ACity> launch() {
		return launch(null);
	}

	public static ActivityController<ACity> launch(Intent intent) {
		// Clearing here makes log() and count() cover only what happened since this launch.
		ShadowLog.clear();
		// Sticky, so any receiver registered later still gets a battery level of 45 out of 100.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
		return Robolectric.buildActivity(ACity.class, intent).create().start().resume();
	}

	public static ShadowSurfaceView.FakeSurfaceHolder surface(ACountry activity) {
		return shadowOf(activity.getCountryView()).getFakeSurfaceHolder();
	}

	public static void each(ShadowSurfaceView.FakeSurfaceHolder holder, Consumer<SurfaceHolder.Callback> call) {
		// Iterates over a copy so that a callback which adds or removes callbacks does not disturb
		// the loop.
		for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			call.accept(c);
		}
	}

	/** The log since the last launch, one "tag: message" line per entry. */
	public static String log() {
		StringBuilder b = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			b.append(item.tag).append(": ").append(item.msg).append('\n');
		}
		return b.toString();
	}

	/** How often text stands in the log. */
	public static int count(String text) {
		// Quote makes the text literal, and a limit of -1 keeps trailing empty pieces, so n
		// non-overlapping matches always give n + 1 pieces. For example, "ab" in "xabab" splits
		// into "x", "", "", so the count is 2.
		return log().split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}
}
