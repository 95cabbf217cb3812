/*
 * Stand-in for Google+ (social service, not rebuilt): its API names, People and the account.
 */
package com.google.android.gms.plus;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class Plus {
    public static final String API = "Plus.API";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final String SCOPE_PLUS_PROFILE = "https://www.googleapis.com/auth/plus.me";

    public static final People PeopleApi = new People();

    public static class AccountApi {
        public static void clearDefaultAccount(GoogleApiClient client) {
            // Only logs; the real call clears the default account.
            Log.i("GooglePlayServices", "Plus.AccountApi.clearDefaultAccount " + client.getAccountName());
        }
    }
}
