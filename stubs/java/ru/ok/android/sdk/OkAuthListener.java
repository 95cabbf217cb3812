/*
 * Stand-in for the Odnoklassniki SDK's OkAuthListener (social network SDK, not rebuilt).
 */
package ru.ok.android.sdk;

import org.json.JSONObject;

public interface OkAuthListener {
    void onSuccess(JSONObject json);

    void onError(String error);

    void onCancel(String error);
}
