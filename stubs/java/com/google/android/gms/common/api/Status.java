/*
 * Stand-in for Google Play services' Status (sign-in service, not rebuilt): a call's status code.
 */
package com.google.android.gms.common.api;

public class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
