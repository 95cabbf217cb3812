/*
 * Holds the activity a sign-in dialog was created for, fixed at construction, for subclasses to
 * use.
 */
package com.ralvanex.acountry.socnetapi;

import com.ralvanex.acountry.ACountry;

/**
 * The sign-in dialog that ACountry.createAuthDialog hands to the game, on the activity it shows over.
 */
public abstract class AuthDialog {
	protected final ACountry activity;

	protected AuthDialog(ACountry activity) {
		this.activity = activity;
	}
}
