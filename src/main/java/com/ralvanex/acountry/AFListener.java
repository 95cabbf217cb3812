/*
 * Receives audio focus changes and applies them to the game's SoundManager: regaining focus
 * restores the music volume, and any kind of loss, including a short one where ducking is allowed,
 * reduces it.
 */
package com.ralvanex.acountry;

import android.media.AudioManager;

/**
 * Turns the game's music down while another app holds the audio focus, and up again when it
 * comes back.
 */
public class AFListener implements AudioManager.OnAudioFocusChangeListener {

	private final GameMain mGame;

	public AFListener(GameMain game) {
		mGame = game;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		Logger.info("[AFListener] audio focus change: " + focusChange);
		SoundManager sound = mGame.getSoundManager();
		// Focus changes can arrive before GameMain.init has created the sound manager; until then
		// there is nothing to adjust.
		if (sound == null) {
			return;
		}
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			sound.restoreMusicVolume();
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS
				|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
				|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			sound.reduceMusicVolume();
		}
	}
}
