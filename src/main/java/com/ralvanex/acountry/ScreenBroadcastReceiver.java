/*
 * Forwards each received broadcast's action to the game it was given; before setGameMain, or after
 * it is set to null, broadcasts are only logged.
 */
package com.ralvanex.acountry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands screen on, screen off and user present to the game that ACountry set.
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {

	private GameMain mGame = null;

	public void setGameMain(GameMain game) {
		mGame = game;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info("[ScreenBroadcastReceiver] " + intent.getAction());
		if (mGame != null) {
			mGame.onScreenEvent(intent.getAction());
		}
	}
}
