/*
 * Stand-in for the Odnoklassniki SDK (social network SDK, not rebuilt). Authorization starts the
 * network's auth screen for a result; that result's extras (access_token, session_secret_key,
 * error) give the outcome. API requests go as GET <api>/fb.do?method=...&<params> to the server
 * named by the system property "odnoklassniki.api", whose reply body is the answer.
 */
package ru.ok.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.util.OkAuthType;

public class Odnoklassniki {
    private static final String TAG = "Odnoklassniki";
    public static final int OK_AUTH_REQUEST_CODE = 22890;
    public static final String AUTH_ACTIVITY = "ru.ok.android.sdk.OkAuthActivity";

    private static Odnoklassniki instance = null;

    private final String appId;
    private final String appKey;
    private String accessToken = null;
    private String sessionSecretKey = null;

    private Odnoklassniki(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public static Odnoklassniki createInstance(Context context, String appId, String appKey) {
        Log.i(TAG, "createInstance app_id=" + appId + " app_key=" + appKey);
        instance = new Odnoklassniki(appId, appKey);
        return instance;
    }

    public static Odnoklassniki getInstance() {
        return instance;
    }

    /**
     * authType is ignored and the in-app AuthActivity is always started, unlike the Odnoklassniki
     * SDK, which uses authType to choose between the Odnoklassniki app and a web login.
     */
    public void requestAuthorization(Activity activity, String redirectUri, OkAuthType authType, String... scopes) {
        Log.i(TAG, "requestAuthorization redirect=" + redirectUri + " type=" + authType + " scopes=" + Arrays.toString(scopes));
        Intent intent = new Intent().setClassName(activity, AUTH_ACTIVITY).putExtra("client_id", appId)
                .putExtra("redirect_uri", redirectUri).putExtra("scopes", scopes);
        activity.startActivityForResult(intent, OK_AUTH_REQUEST_CODE);
    }

    public boolean isActivityRequestOAuth(int requestCode) {
        return requestCode == OK_AUTH_REQUEST_CODE;
    }

    public void onAuthActivityResult(int requestCode, int resultCode, Intent data, OkAuthListener listener) {
        String token = data == null ? null : data.getStringExtra("access_token");
        String error = data == null ? null : data.getStringExtra("error");
        Log.i(TAG, "onAuthActivityResult resultCode=" + resultCode + " token received: " + (token != null) + " error=" + error);
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel(error != null ? error : "canceled");
        } else if (resultCode != Activity.RESULT_OK || token == null) {
            listener.onError(error != null ? error : "no access token");
        } else {
            accessToken = token;
            sessionSecretKey = data.getStringExtra("session_secret_key");
            try {
                listener.onSuccess(new JSONObject().put("access_token", token).put("session_secret_key", sessionSecretKey));
            } catch (JSONException e) {
                listener.onError(e.getMessage());
            }
        }
    }

    /**
     * @param httpMethod null for GET
     */
    public String request(String method, Map<String, String> params, String httpMethod) throws IOException {
        Log.i(TAG, "request " + method + " " + params);
        String api = System.getProperty("odnoklassniki.api");
        if (api == null) {
            throw new IOException("odnoklassniki.api is not set");
        }
        StringBuilder url = new StringBuilder(api);
        url.append("/fb.do?application_key=").append(URLEncoder.encode(appKey, "UTF-8"));
        url.append("&method=").append(URLEncoder.encode(method, "UTF-8"));
        if (accessToken != null) {
            url.append("&access_token=").append(URLEncoder.encode(accessToken, "UTF-8"));
        }
        for (Map.Entry<String, String> p : params.entrySet()) {
            url.append('&').append(p.getKey()).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setRequestMethod(httpMethod != null ? httpMethod : "GET");
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public void clearTokens() {
        Log.i(TAG, "clearTokens");
        accessToken = null;
        sessionSecretKey = null;
    }
}
