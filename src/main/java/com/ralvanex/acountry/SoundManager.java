/*
 * Holds the game's music player and a SoundPool of at most 8 streams. Samples load asynchronously:
 * loadSample returns an id at once, and playSample on an id whose load has not finished queues it,
 * so the load listener plays it if loading succeeds. reduceMusicVolume lowers the music to a fixed
 * level, and restoreMusicVolume puts back the remembered level.
 */
package com.ralvanex.acountry;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashSet;
import java.util.Set;

/**
 * The game's sound: its music through an AudioSource and its samples, both from the assets.
 * While another app holds the audio focus the music plays at a reduced volume.
 */
public class SoundManager {

	static final int REDUCED_MUSIC_VOLUME = 10;

	private final AssetManager mAssets;
	private final AudioSource mMusic;
	private final SoundPool mSamples;
	private boolean mMusicVolumeReduced = false;
	/**
	 * The level to return to, saved on the first reduction and read only by restoreMusicVolume.
	 */
	private int mMusicVolume = 100;
	/**
	 * Ids whose load finished with status 0; ids asked to play before that wait in
	 * mWaitingSamples.
	 */
	private final Set<Integer> mLoadedSamples = new HashSet<Integer>();
	private final Set<Integer> mWaitingSamples = new HashSet<Integer>();

	SoundManager(Context context) {
		mAssets = context.getAssets();
		mMusic = new AudioSource(mAssets);
		mSamples = new SoundPool.Builder()
				.setMaxStreams(8)
				.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
				.build();
		// A sample asked to play before its load completes plays when it completes.
		mSamples.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int id, int status) {
				Logger.info("[SoundManager] sample load complete: " + id + " status: " + status);
				// A failed load (non-zero status) neither marks the id as loaded nor plays it, and
				// the id stays in the waiting set.
				if (status == 0) {
					mLoadedSamples.add(id);
					// remove returns true only if the id was waiting, so each early request plays
					// once.
					if (mWaitingSamples.remove(id))
						playSample(id);
				}
			}
		});
	}

	public AudioSource getMusic() {
		return mMusic;
	}

	public void reduceMusicVolume() {
		Logger.info("[SoundManager] reduce music volume");
		// Saved only on the first reduction; otherwise a second loss while already reduced would
		// save the reduced level and later restore to it.
		if (!mMusicVolumeReduced)
			mMusicVolume = mMusic.getMusicVolume();
		mMusicVolumeReduced = true;
		mMusic.setMusicVolume(REDUCED_MUSIC_VOLUME);
	}

	public void restoreMusicVolume() {
		Logger.info("[SoundManager] restore music volume");
		// Runs even when the music was never reduced, setting the saved value (100 at first).
		mMusicVolumeReduced = false;
		mMusic.setMusicVolume(mMusicVolume);
	}

	public boolean isMusicVolumeReduced() {
		return mMusicVolumeReduced;
	}

	/**
	 * Loads sounds/NAME.ogg from the assets.
	 * @return the sample's id, or -1 when it cannot be loaded
	 */
	public int loadSample(String name) {
		String file = "sounds/" + name + ".ogg";
		try {
			AssetFileDescriptor afd = mAssets.openFd(file);
			// The id comes back before the load completes; playing it waits for onLoadComplete.
			int id = mSamples.load(afd, 1);
			afd.close();
			Logger.info("[SoundManager] sample loaded: " + file + " id: " + id);
			return id;
		} catch (Exception e) {
			Logger.error("[SoundManager] unable to load sample: " + file + " " + e);
			return -1;
		}
	}

	public void playSample(int id) {
		Logger.info("[SoundManager] play sample: " + id);
		if (!mLoadedSamples.contains(id)) {
			mWaitingSamples.add(id);
			return;
		}
		// Left and right volume 1, priority 1, no loop (0) and normal rate 1.0.
		mSamples.play(id, 1.0f, 1.0f, 1, 0, 1.0f);
	}

	void release() {
		// Releases both players; the SoundManager cannot play anything afterwards.
		mMusic.Shutdown();
		mSamples.release();
	}
}
