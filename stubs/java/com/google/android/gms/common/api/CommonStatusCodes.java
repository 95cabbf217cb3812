/*
 * Stand-in for Google Play services' CommonStatusCodes (sign-in service, not rebuilt).
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int ERROR = 13;
}
