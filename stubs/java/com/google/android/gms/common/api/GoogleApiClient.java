/*
 * Stand-in for Google Play services' GoogleApiClient (sign-in service, not rebuilt). connect()
 * signs in with the device's Google account (AccountManager, type "com.google"): without Play
 * services it fails, without an account it fails with the account picker as resolution. The
 * outcome arrives later on the main thread through the callbacks, as the real client's does.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private static final String TAG = "GooglePlayServices";
    public static final String ACCOUNT_TYPE = "com.google";
    public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient client;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            client = new GoogleApiClient(context, callbacks, failedListener);
        }

        /**
         * In this stub an API is named by a string, whereas Google Play services' addApi takes an
         * Api object.
         */
        public Builder addApi(String api) {
            client.apis.add(api);
            return this;
        }

        public Builder addScope(String scope) {
            client.scopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final List<String> apis = new ArrayList<String>();
    private final List<String> scopes = new ArrayList<String>();
    private String accountName = null;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public boolean isConnected() {
        return accountName != null;
    }

    /** The account this client is signed in with; throws, as the APIs do, while not connected. */
    public String getAccountName() {
        if (accountName == null) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return accountName;
    }

    public void connect() {
        Log.i(TAG, "connect " + apis + " scopes " + scopes);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
                if (status != ConnectionResult.SUCCESS) {
                    failedListener.onConnectionFailed(new ConnectionResult(status, null));
                } else if (accounts.length == 0) {
                    Intent picker = new Intent(ACTION_SIGN_IN).putExtra("scopes", scopes.toString());
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, picker));
                } else {
                    // The first Google account on the device is taken without asking, whereas
                    // Google Play services signs in with the account the user chose.
                    accountName = accounts[0].name;
                    Log.i(TAG, "connected " + apis + " as " + accountName);
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        Log.i(TAG, "disconnect " + apis);
        accountName = null;
    }
}
