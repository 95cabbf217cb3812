/*
 * Runs the steps of a game start on the device side and lets the main looper run 50 ms of posted
 * work, so a few frames happen. It destroys the surface before the activity is paused, and it
 * asserts nothing.
 */
package com.ralvanex.acity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;

import com.ralvanex.acountry.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

/**
 * The README's start: does the device's part only (launch ACity, give its view a surface, run a
 * few frames, then close it) and prints the game's log.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() {
		ActivityController<ACity> game = Host.launch();
		ShadowSurfaceView.FakeSurfaceHolder surface = Host.surface(game.get());
		Host.each(surface, c -> c.surfaceCreated(surface));
		surface.emitSurfaceChanged(PixelFormat.RGBA_8888, 1280, 720);
		// idleFor advances the looper's clock and runs only the tasks that fall due within those
		// 50 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Host.each(surface, c -> c.surfaceDestroyed(surface));
		game.pause().stop().destroy();
		System.out.print(Host.log());
	}
}
