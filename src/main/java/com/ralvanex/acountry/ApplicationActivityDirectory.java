/*
 * Picks the directory the engine gets for its documents, preferring the app's external files
 * directory and falling back to internal storage.
 */
package com.ralvanex.acountry;

import android.app.Activity;

import java.io.File;

/**
 * The directories the game keeps its files in.
 */
public class ApplicationActivityDirectory {
	private final Activity mActivity;

	public ApplicationActivityDirectory(Preferences prefs, Activity activity) {
		mActivity = activity;
	}

	/**
	 * The game's documents (settings.ini among them): the app's external files directory when
	 * storage is mounted, else its internal files directory.
	 */
	public String getDocumentDirectory() {
		File dir = ACountry.isSdPresent() ? mActivity.getExternalFilesDir(null) : null;
		// getExternalFilesDir can return null even when storage is present, and the lookup is
		// skipped when storage is not mounted; in both cases the internal files directory is used.
		if (dir == null) {
			dir = mActivity.getFilesDir();
		}
		return dir.getAbsolutePath();
	}
}
