/*
 * Tests how the game reacts to the device's audio focus answer. The shadow AudioManager supplies
 * the answer, idleFor advances the main looper to run the retry timer, and the log shows each
 * request. launchWithFocus sets the answer before the activity's first request. The tests then
 * check the retries, the lowering and restoring of music volume, and abandoning focus on destroy.
 */
package com.ralvanex.acountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;

import com.ralvanex.acity.ACity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusTest {

	/** The device answers the activity's first focus request with response. */
	private static ActivityController<ACity> launchWithFocus(int response) {
		Application app = RuntimeEnvironment.getApplication();
		// onActivityPreCreated runs before the activity's onCreate, so the response is in place
		// before the game makes its first focus request.
		Application.ActivityLifecycleCallbacks device = new Application.ActivityLifecycleCallbacks() {
			@Override public void onActivityPreCreated(Activity a, Bundle b) {
				shadowOf((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).setNextFocusRequestResponse(response);
			}
			@Override public void onActivityCreated(Activity a, Bundle b) {}
			@Override public void onActivityStarted(Activity a) {}
			@Override public void onActivityResumed(Activity a) {}
			@Override public void onActivityPaused(Activity a) {}
			@Override public void onActivityStopped(Activity a) {}
			@Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			@Override public void onActivityDestroyed(Activity a) {}
		};
		app.registerActivityLifecycleCallbacks(device);
		try {
			return Host.launch();
		} finally {
			// Unregistered right after launch so that later activities do not reset the shadow's
			// response.
			app.unregisterActivityLifecycleCallbacks(device);
		}
	}

	@Test
	public void focusGrantedAtCreateNeedsNoRetryAndIsAbandonedOnDestroy() {
		ActivityController<ACity> controller = launchWithFocus(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		ShadowAudioManager audio = shadowOf((AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE));
		AudioManager.OnAudioFocusChangeListener listener = audio.getLastAudioFocusRequest().listener;
		// Two seconds pass with no retry, because the first request was granted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, Host.count("try to restore audiofocus"));
		controller.pause().stop().destroy();
		// Focus must be abandoned with the same listener object that requested it.
		assertSame(listener, audio.getLastAbandonedAudioFocusListener());
	}

	@Test
	public void refusedFocusTurnsMusicDownAndRetriesUntilGranted() {
		ACity activity = launchWithFocus(AudioManager.AUDIOFOCUS_REQUEST_FAILED).get();
		SoundManager sound = ((ACountry) activity).game_main.getSoundManager();
		assertTrue(sound.isMusicVolumeReduced());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// The retry timer runs three times within the first second, and each attempt is refused.
		assertEquals(3, Host.count("requestAudioFocus[2] result: - 0"));

		shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
				.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(sound.isMusicVolumeReduced());
		assertTrue(Host.log().contains("[SoundManager] sample loaded: sounds/menu.ogg"));
		assertTrue(Host.log().contains("music and audiofocus restored by timer"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Only one granted request appears over two more seconds, so the retries stopped after the
		// grant.
		assertEquals(1, Host.count("requestAudioFocus[2] result: - 1"));
	}

	@Test
	public void focusLossTurnsMusicDownAndGainBackToItsLevel() {
		ACity activity = launchWithFocus(AudioManager.AUDIOFOCUS_REQUEST_GRANTED).get();
		SoundManager sound = ((ACountry) activity).game_main.getSoundManager();
		AudioManager.OnAudioFocusChangeListener listener = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
				.getLastAudioFocusRequest().listener;
		// A non-default level lets the test tell a true restore apart from a reset.
		sound.getMusic().setMusicVolume(40);
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		// A second loss arrives while the volume is already lowered. It must not overwrite the
		// saved 40, which gain then restores.
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertTrue(sound.isMusicVolumeReduced());
		assertEquals(SoundManager.REDUCED_MUSIC_VOLUME, sound.getMusic().getMusicVolume());
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertFalse(sound.isMusicVolumeReduced());
		assertEquals(40, sound.getMusic().getMusicVolume());
		// A missing sample gives -1.
		assertEquals(-1, sound.loadSample("missing"));
	}
}
