/*
 * Stand-in for the Odnoklassniki SDK's OkAuthType (social network SDK, not rebuilt).
 */
package ru.ok.android.sdk.util;

/**
 * Only WEBVIEW_OAUTH exists in this stub, unlike the SDK enum, which also has other auth types.
 */
public enum OkAuthType {
    WEBVIEW_OAUTH
}
