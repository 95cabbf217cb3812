/*
 * Drives the ACity activity through its Android lifecycle under Robolectric and checks that the
 * shared GameMain and the native engine follow it, reading engine calls back from Host.log(). Any
 * static state a test alters, such as a system property, the default uncaught-exception handler or
 * ACountry's exceptHandler field, is put back afterwards so the next test starts clean.
 */
package com.ralvanex.acountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvanex.acity.ACity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	@After
	public void engineAnswersAgain() {
		// One test sets this property so the engine's init answers false; clearing it after every
		// test lets later launches init normally.
		System.clearProperty("engine.nativeInit");
	}

	@Test
	public void lifecycleReachesTheGameAndTheEngine() {
		ActivityController<ACity> controller = Host.launch();
		GameMain game = ((ACountry) controller.get()).game_main;
		assertSame(game, GameMain.instance());
		assertFalse(game.isStopped());
		controller.pause().stop();
		assertTrue(game.isStopped());
		controller.restart().start();
		assertFalse(game.isStopped());
		controller.stop().destroy();
		assertFalse(GameMain.haveInstance());
		// (?s) lets . cross line breaks, so only the order of these calls matters. The second run
		// logs start then stop with no resume or pause, because the controller restarted and
		// started it but never resumed it.
		assertTrue(Host.log().matches("(?s).*nativeStart\\(\\).*nativeResume\\(\\).*nativePause\\(\\).*nativeStop\\(\\)"
				+ ".*nativeStart\\(\\).*nativeStop\\(\\).*nativeDestroy\\(\\).*"));
	}

	@Test
	public void forceFinishStopsTheGameAndEndsTheActivity() {
		ACity activity = Host.launch().get();
		GameMain game = ((ACountry) activity).game_main;
		activity.forceFinish();
		assertTrue(game.isStopped());
		assertNull(((ACountry) activity).game_main);
		assertTrue(activity.isFinishing());
		assertTrue(Host.log().contains("message: nativeDestroy()"));
	}

	@Test
	public void aSecondActivityFinishesTheFirst() {
		ACity first = Host.launch().get();
		// Launching a second ACity finishes the first and releases its game, leaving the second's
		// game as the one GameMain instance.
		ACity second = Host.launch().get();
		assertTrue(first.isFinishing());
		assertNull(((ACountry) first).game_main);
		assertFalse(second.isFinishing());
		assertSame(((ACountry) second).game_main, GameMain.instance());
	}

	@Test
	public void aFailedInitFinishesTheActivity() {
		System.setProperty("engine.nativeInit", "false");
		// Built with create only, so the failed init is seen straight after onCreate.
		ACity activity = Robolectric.buildActivity(ACity.class).create().get();
		assertTrue(activity.isFinishing());
		assertNull(((ACountry) activity).game_main);
		assertFalse(GameMain.haveInstance());
	}

	@Test
	public void theEngineQuitsAndSkipsTermination() {
		ACity activity = Host.launch().get();
		activity.setSkipTerminate(true);
		Natives.OnFatalError("out of memory");
		Natives.OnQuit(0);
		// Drains the main looper so anything OnQuit posted to the main thread has run before
		// finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		String log = Host.log();
		assertTrue(log.contains("message: nativeSetSkipTerminate(true)"));
		assertTrue(log.contains("[ACTIVITY] fatal error: out of memory"));
	}

	@Test
	public void uncaughtExceptionsAreLoggedAndHandedOn() {
		Throwable[] handedOn = new Throwable[1];
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		// Clearing the static field makes the launch install a fresh handler that chains to the
		// capturing one set just above. The finally block clears it again and restores the real
		// default.
		ReflectionHelpers.setStaticField(ACountry.class, "exceptHandler", null);
		try {
			Host.launch();
			RuntimeException boom = new RuntimeException("boom");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
			assertSame(boom, handedOn[0]);
			assertTrue(Host.log().contains("java.lang.RuntimeException: boom\n\tat "));
		} finally {
			ReflectionHelpers.setStaticField(ACountry.class, "exceptHandler", null);
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
