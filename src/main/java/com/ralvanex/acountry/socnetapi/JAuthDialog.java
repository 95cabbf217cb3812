/*
 * Creates the Java sign-in dialog on an activity and logs its creation; it adds no behaviour
 * beyond AuthDialog's.
 */
package com.ralvanex.acountry.socnetapi;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;

/**
 * The Java sign-in dialog of ACountry.createAuthDialog.
 */
public class JAuthDialog extends AuthDialog {
	public JAuthDialog(ACountry activity) {
		super(activity);
		Logger.info("[JAuthDialog] created for activity 0x" + activity);
	}
}
