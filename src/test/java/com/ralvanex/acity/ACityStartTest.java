/*
 * Launches ACity, passes its surface through creation and a change to 1280 by 720, and closes the
 * activity. It then checks that the native library loaded and that the log shows the start-up and
 * surface calls in the expected order.
 */
package com.ralvanex.acity;

import static org.junit.Assert.assertTrue;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class ACityStartTest {

	@Test
	public void startsTheGameAndHandsItTheSurface() {
		ActivityController<ACity> controller = Host.launch();
		ShadowSurfaceView.FakeSurfaceHolder holder = Host.surface(controller.get());
		Host.each(holder, c -> c.surfaceCreated(holder));
		// Only the width and height reach the assertion below, as nativeSetParadigmAndScale(1280,
		// 720).
		holder.emitSurfaceChanged(1, 1280, 720);
		controller.pause().stop().destroy();
		assertTrue(ACountry.mNativeLibIsLoaded);
		// (?s) lets .* cross line breaks, so only the order of the pieces matters, with anything
		// allowed between them.
		assertTrue(Host.log().matches("(?s).*onCreate activity.*\\[GameMain\\] init done.*onCreate done"
				+ ".*message: nativeStart\\(\\).*message: nativeResume\\(\\).*message: nativeSurfaceCreated\\(\\)"
				+ ".*message: nativeSetParadigmAndScale\\(1280, 720\\).*onDestroy done.*"));
	}
}
