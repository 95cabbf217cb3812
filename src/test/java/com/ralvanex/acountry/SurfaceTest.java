/*
 * Feeds fake surface callbacks and MotionEvents to the game view of a launched ACity, then checks
 * from the Host log what reaches the native renderer and touch handler. Each test gets the
 * Robolectric fake holder from Host.surface and calls surfaceCreated on each of its callbacks
 * through Host.each. The surface must exist before touches are passed on or frames are drawn.
 */
package com.ralvanex.acountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import com.ralvanex.acity.ACity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SurfaceTest {

	@After
	public void engineAnswersAgain() {
		// Lets later tests get the engine's default answer to touches.
		System.clearProperty("engine.nativeTouch");
	}

	@Test
	public void landscapeSurfaceReachesTheGameAndPortraitIsSkipped() {
		ACity activity = Host.launch().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = Host.surface(activity);
		Host.each(holder, c -> c.surfaceCreated(holder));
		// The 720x1280 portrait size is skipped; only the landscape 1920x1080 size reaches the
		// engine and the renderer's resize.
		holder.emitSurfaceChanged(1, 720, 1280);
		holder.emitSurfaceChanged(1, 1920, 1080);
		Host.each(holder, c -> c.surfaceDestroyed(holder));
		String log = Host.log();
		assertTrue(log.contains("message: nativeSurfaceCreated()"));
		assertFalse(log.contains("nativeSetParadigmAndScale(720, 1280)"));
		assertTrue(log.contains("message: nativeSetParadigmAndScale(1920, 1080)"));
		assertTrue(log.contains("[ACountryRenderer] resize 1920x1080"));
		assertTrue(log.contains("message: nativeSurfaceDestroyed()"));
	}

	@Test
	public void touchesReachTheEngineWhoseAnswerIsTheResult() {
		ACity activity = Host.launch().get();
		ACountryView view = activity.getCountryView();
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 200f, 0);
		// Before the surface exists the touch is neither handled nor sent to the engine.
		assertFalse(view.onTouchEvent(down));
		assertEquals(0, Host.count("nativeTouch("));

		ShadowSurfaceView.FakeSurfaceHolder holder = Host.surface(activity);
		Host.each(holder, c -> c.surfaceCreated(holder));
		assertTrue(view.onTouchEvent(down));
		System.setProperty("engine.nativeTouch", "false");
		assertFalse(view.onTouchEvent(down));
		// Both touches after creation were sent as action 0 (ACTION_DOWN), pointer 0, at 100,200.
		// The view returned whatever the engine answered.
		assertEquals(2, Host.count("message: nativeTouch(0, 0, 100, 200)"));
	}

	@Test
	public void aTwoFingerMoveGivesTheEngineBothPointers() {
		ACity activity = Host.launch().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = Host.surface(activity);
		Host.each(holder, c -> c.surfaceCreated(holder));
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		ids[0].id = 0; ids[1].id = 1;
		at[0].x = 10; at[0].y = 20; at[1].x = 300; at[1].y = 400;
		// A move with two pointers sends one call per pointer, each under action 2 (ACTION_MOVE)
		// with its own id and position.
		assertTrue(activity.getCountryView().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0)));
		assertTrue(Host.log().contains("message: nativeTouch(2, 0, 10, 20)"));
		assertTrue(Host.log().contains("message: nativeTouch(2, 1, 300, 400)"));
	}

	@Test
	public void framesAreDrawnAtTheLimitWhileTheGameRuns() {
		ActivityController<ACity> controller = Host.launch();
		ShadowSurfaceView.FakeSurfaceHolder holder = Host.surface(controller.get());
		Host.each(holder, c -> c.surfaceCreated(holder));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int frames = Host.count("message: nativeRender()");
		// One second of looper time should give about FPS_LIMIT frames; the range allows one frame
		// fewer and up to four more.
		assertTrue("frames: " + frames, frames >= GameConfig.FPS_LIMIT - 1 && frames <= GameConfig.FPS_LIMIT + 4);
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// While paused, no further frames are drawn.
		assertEquals(frames, Host.count("message: nativeRender()"));
	}
}
