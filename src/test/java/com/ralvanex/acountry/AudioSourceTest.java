/*
 * Plays music through the game's AudioSource against ShadowMediaPlayer and checks three things. It
 * checks loading from the file system and from assets, and ending versus looping over simulated
 * time. It also checks mapping a percent volume to the player, and following the activity's pause,
 * resume and destroy.
 */
package com.ralvanex.acountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvanex.acity.ACity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioSourceTest {

	@Test
	public void playsTheGamesMusic() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every created player's shadow is collected, and the first one created is the music
		// player.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
		// The device's part: it knows each source's length, and a missing file fails to open.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		String missing = "/nowhere/theme.wav";
		// Opening this path throws, which drives the failed loadMusic below.
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new FileNotFoundException(missing));
		ActivityController<ACity> controller = Host.launch();
		AudioSource music = GameMain.instance().getSoundManager().getMusic();
		ShadowMediaPlayer player = players.get(0);
		// EMULATE makes calls made in the wrong player state behave as on a device instead of
		// throwing in the test.
		player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

		File file = new File(controller.get().getFilesDir(), "theme.wav");
		assertTrue(file.createNewFile());
		assertTrue(music.loadMusic(file.getPath()));
		assertFalse(music.loadMusic(missing));
		assertTrue(music.loadMusic("sounds/menu.ogg"));
		music.playMusic(false);
		assertTrue(music.isPlayingMusic());
		// After 1500 ms, a 1000 ms track played without looping has ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(music.isPlayingMusic());

		music.playMusic(true);
		// With looping on, the track is still playing after 2500 ms, well past its length.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertTrue(music.isPlayingMusic());
		assertEquals(1.0f, player.getLeftVolume(), 0.001f);
		// Volume is a percent: 50 becomes 0.5 on the player, and setMusicVolumeExt sets left and
		// right apart.
		music.setMusicVolume(50);
		assertEquals(0.5f, player.getRightVolume(), 0.001f);
		music.setMusicVolumeExt(30, 70);
		assertEquals(0.3f, player.getLeftVolume(), 0.001f);
		assertEquals(0.7f, player.getRightVolume(), 0.001f);

		controller.pause();
		assertFalse(music.isPlayingMusic());
		// Resume must restart playback even after stopMusic was called while paused.
		music.stopMusic();
		controller.resume();
		assertTrue(music.isPlayingMusic());

		controller.pause().stop().destroy();
		// Destroy releases the player, which leaves the shadow in END.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		String log = Host.log();
		assertTrue(log.contains("success loadMusic (fs), path: " + file.getPath()));
		assertTrue(log.contains("error loadMusic (fs), path: " + missing));
		assertTrue(log.contains("success loadMusic (assets), path: sounds/menu.ogg"));
	}
}
