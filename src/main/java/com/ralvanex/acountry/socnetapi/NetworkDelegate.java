/*
 * Gives each delegate the activity it signs in on and defines LoginListener, with onComplete for
 * success and onError, carrying a code, for failure.
 */
package com.ralvanex.acountry.socnetapi;

import com.ralvanex.acountry.ACountry;

/**
 * Base of the delegates that sign the player in to a network's service on the activity they were
 * created for; the adapters hear the outcome through a LoginListener.
 */
public abstract class NetworkDelegate {
	protected ACountry activity;

	public interface LoginListener {
		void onComplete();

		void onError(int code);
	}

	public NetworkDelegate(ACountry activity) {
		this.activity = activity;
	}
}
