/*
 * Drives ACity through back presses, low memory, focus changes, screen broadcasts and view links,
 * and checks through the log that Host collects which calls reached the engine. The system
 * properties set in the tests choose what nativeBackPressed and nativeHandleUrl answer. The After
 * method clears them because system properties are shared by the whole JVM and would carry into
 * later tests.
 */
package com.ralvanex.acountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.ralvanex.acity.ACity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityEventsTest {

	@After
	public void engineAnswersAgain() {
		System.clearProperty("engine.nativeBackPressed");
		System.clearProperty("engine.nativeHandleUrl");
	}

	@Test
	public void theEngineDecidesWhetherBackGoesBack() {
		ACity activity = Host.launch().get();
		System.setProperty("engine.nativeBackPressed", "true");
		// An answer of true means the engine took the press, so the activity stays open; with
		// false it finishes, and both presses were passed to the engine.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		System.setProperty("engine.nativeBackPressed", "false");
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(2, Host.count("message: nativeBackPressed()"));
	}

	@Test
	public void lowMemoryAndFocusReachTheGameAndTheBarsAreHiddenLater() {
		ACity activity = Host.launch().get();
		activity.onLowMemory();
		activity.onWindowFocusChanged(true);
		assertTrue(Host.log().contains("message: nativeLowMemory()"));
		assertTrue(Host.log().contains("message: nativeWindowFocusChanged(true)"));
		int checks = Host.count("areTranslucentBarsAvailable");
		// The bars are checked 2000 ms after the focus change: after 1999 ms the count is
		// unchanged, and one more millisecond adds exactly one check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertEquals(checks, Host.count("areTranslucentBarsAvailable"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(checks + 1, Host.count("areTranslucentBarsAvailable"));
	}

	@Test
	public void screenEventsReachTheGameWhileResumed() {
		ActivityController<ACity> controller = Host.launch();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// Broadcasts reach their receivers only when the main looper runs, hence the idle after
		// sending.
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause();
		// Sent after pause, so it must not reach the game; the last assertion checks that it is
		// absent.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		String log = Host.log();
		assertTrue(log.contains("message: nativeScreenEvent(android.intent.action.SCREEN_OFF)"));
		assertTrue(log.contains("message: nativeScreenEvent(android.intent.action.USER_PRESENT)"));
		assertFalse(log.contains("SCREEN_ON)"));
	}

	@Test
	public void theGameTakesItsOwnUrlsOnceAndThePlatformTheRest() {
		System.setProperty("engine.nativeHandleUrl", "true");
		String own = GameConfig.getUrlScheme() + "://gift?id=7";
		ActivityController<ACity> controller = Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(own)));
		// No activity is started when the engine takes the URL.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		// The restart must not hand the launch URL to the engine again, so it is counted exactly
		// once.
		controller.pause().stop().restart().start();
		assertEquals(1, Host.count("message: nativeHandleUrl(" + own + ")"));

		System.setProperty("engine.nativeHandleUrl", "false");
		String web = "https://example.com/news";
		// With the engine declining, the link is still offered to it first and is then opened with
		// a VIEW intent for the same address.
		ACity activity = Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(web))).get();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(web, opened.getDataString());
		assertTrue(Host.log().contains("message: nativeHandleUrl(" + web + ")"));
	}

	@Test
	public void aLinkOfTheGamesSchemeResolvesToTheGame() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(GameConfig.getUrlScheme() + "://gift?id=7")).addCategory(Intent.CATEGORY_BROWSABLE);
		// Resolved through the package manager, so this checks the manifest's browsable filter for
		// the game's scheme, not any activity code.
		ResolveInfo game = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
		assertEquals(ACity.class.getName(), game.activityInfo.name);
	}

	@Test
	public void aLinkSentToTheStartedGameReachesItOnce() {
		System.setProperty("engine.nativeHandleUrl", "true");
		ActivityController<ACity> controller = Host.launch();
		String own = GameConfig.getUrlScheme() + "://gift?id=8";
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(own)));
		// The new intent must reach the engine once across the following pause, stop, restart,
		// start and resume.
		controller.pause().stop().restart().start().resume();
		assertEquals(1, Host.count("message: nativeHandleUrl(" + own + ")"));
	}
}
