/*
 * Wraps one SharedPreferences file and stores each integer under the key "section.key"; init must
 * run before any get or set.
 */
package com.ralvanex.acountry;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's persistent settings: integers grouped in sections, kept in the shared preferences
 * named by GameConfig.getPreferencesName().
 */
public class Preferences {
	private final Context mContext;
	private SharedPreferences mPrefs = null;

	public Preferences(Context context) {
		mContext = context;
	}

	public void init() {
		mPrefs = mContext.getSharedPreferences(GameConfig.getPreferencesName(), Context.MODE_PRIVATE);
	}

	public int getInt(String section, String key, int defValue) {
		// For example, section "sound" with key "music" reads the stored key "sound.music".
		return mPrefs.getInt(section + "." + key, defValue);
	}

	public void setInt(String section, String key, int value) {
		// commit writes synchronously, so the value is stored by the time setInt returns.
		mPrefs.edit().putInt(section + "." + key, value).commit();
	}
}
