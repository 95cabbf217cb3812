/*
 * Holds constants read across the code: the intent extra keys for notification data and the
 * negative error codes that social networks report to the game.
 */
package com.ralvanex.acountry;

/**
 * Values shared by the activity, the social network adapters and the game.
 */
public class Globals {
	// Intent extras that carry a notification's custom data back to the game
	public static final String LOCAL_NOTIFY_CUSTOM_DATA = "local_notify_custom_data";
	public static final String REMOTE_NOTIFY_CUSTOM_DATA = "remote_notify_custom_data";

	// Error codes that the social networks report to the game
	public static final int sqc_network_error_general_failure = -1;
	public static final int sqc_network_error_service_unavailable = -2;
	public static final int sqc_network_error_login_disabled = -3;
}
