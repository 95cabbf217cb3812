/*
 * Stand-in for the Kakao SDK (social network SDK, not rebuilt). Login starts Kakao's sign-in
 * screen for a result whose extras (access_token, refresh_token, error) give the outcome. API
 * calls go as GET <api><path>?<params> to the server named by the system property "kakao.api";
 * a reply with HTTP 200 and a "status" of 0 or more completes, any other fails with that status.
 */
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Kakao {
    static final String TAG = "Kakao";
    public static final int AUTH_REQUEST_CODE = 30101;
    public static final String AUTH_ACTIVITY = "com.kakao.api.AuthActivity";
    public static final String EXTRA_MEDIA_PATH = "media_path";

    static Kakao instance = null;

    private String accessToken = null;
    private String refreshToken = null;

    public Kakao(Context context) {
        instance = this;
    }

    public boolean hasTokens() {
        return accessToken != null && refreshToken != null;
    }

    public void login(Activity activity, KakaoResponseHandler handler) {
        Log.i(TAG, "login");
        handler.onStart();
        activity.startActivityForResult(new Intent().setClassName(activity, AUTH_ACTIVITY), AUTH_REQUEST_CODE);
    }

    public void authorize(KakaoResponseHandler handler) {
        request("/oauth/authorize", new LinkedHashMap<String, String>(), handler);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, KakaoResponseHandler handler) {
        if (requestCode != AUTH_REQUEST_CODE) {
            return;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        Log.i(TAG, "onActivityResult resultCode=" + resultCode + " token received: " + (token != null));
        try {
            if (resultCode == Activity.RESULT_OK && token != null) {
                accessToken = token;
                refreshToken = data.getStringExtra("refresh_token");
                answer(handler, 200, 0, new JSONObject().put("status", 0));
            } else {
                String error = data == null ? null : data.getStringExtra("error");
                answer(handler, 0, -1, new JSONObject().put("error", error != null ? error : "canceled"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "onActivityResult: " + e);
        }
    }

    /** Keeps the picture in the cache for the story screen, then starts it. */
    public void startPostStoryActivity(KakaoResponseHandler handler, Activity activity, Class<?> storyActivity, Bitmap bitmap) {
        Log.i(TAG, "startPostStoryActivity " + storyActivity.getName());
        handler.onStart();
        File file = new File(activity.getCacheDir(), "kakao_story.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            answer(handler, 0, -1, new JSONObject());
            return;
        }
        activity.startActivity(new Intent(activity, storyActivity).putExtra(EXTRA_MEDIA_PATH, file.getPath()));
    }

    public void postStory(KakaoResponseHandler handler, String content, String mediaPath, boolean permission,
                          ArrayList<Map<String, String>> metaInfo) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("content", content);
        params.put("media_path", mediaPath);
        params.put("permission", String.valueOf(permission));
        params.put("meta", String.valueOf(metaInfo));
        request("/story/post", params, handler);
    }

    public void logout(final KakaoResponseHandler handler) {
        request("/user/logout", new LinkedHashMap<String, String>(), forget(handler));
    }

    public void unregister(final KakaoResponseHandler handler) {
        request("/user/unregister", new LinkedHashMap<String, String>(), forget(handler));
    }

    /** The tokens are dropped once the server has taken the call. */
    private KakaoResponseHandler forget(final KakaoResponseHandler handler) {
        return new KakaoResponseHandler(null) {
            @Override
            protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                accessToken = refreshToken = null;
                handler.onComplete(httpStatus, kakaoStatus, result);
            }

            @Override
            protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                handler.onError(httpStatus, kakaoStatus, result);
            }
        };
    }

    /** Starts the handler, then answers it on the main thread with the server's reply. */
    void request(final String path, final Map<String, String> params, final KakaoResponseHandler handler) {
        Log.i(TAG, "request " + path + " " + params);
        handler.onStart();
        if (accessToken != null) {
            params.put("access_token", accessToken);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int http = 0;
                JSONObject reply;
                try {
                    // With kakao.api unset, the call never reaches a server and onError gets HTTP
                    // 0 and status -1. The Kakao SDK calls Kakao's own servers instead.
                    String api = System.getProperty("kakao.api");
                    if (api == null) {
                        throw new IOException("kakao.api is not set");
                    }
                    StringBuilder url = new StringBuilder(api).append(path);
                    char separator = '?';
                    for (Map.Entry<String, String> p : params.entrySet()) {
                        url.append(separator).append(p.getKey()).append('=').append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
                        separator = '&';
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
                    http = connection.getResponseCode();
                    InputStream in = http < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; in != null && (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                    reply = new JSONObject(body.toString("UTF-8"));
                } catch (Exception e) {
                    reply = new JSONObject();
                    try {
                        reply.put("status", -1).put("error", e.toString());
                    } catch (JSONException ignored) {
                    }
                }
                int status = reply.optInt("status", http == 200 ? 0 : -1);
                answer(handler, http, status, reply);
            }
        }).start();
    }

    private static void answer(final KakaoResponseHandler handler, final int http, final int status, final JSONObject reply) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (http == 200 && status >= 0) {
                    handler.onComplete(http, status, reply);
                } else {
                    handler.onError(http, status, reply);
                }
            }
        });
    }
}
