/*
 * Stand-in for Google Play Games' GamesActivityResultCodes (games service, not rebuilt): the result
 * codes of its screens.
 */
package com.google.android.gms.games;

public class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
    public static final int RESULT_SIGN_IN_FAILED = 10002;
}
