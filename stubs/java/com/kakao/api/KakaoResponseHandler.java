/*
 * Stand-in for the Kakao SDK's KakaoResponseHandler (social network SDK, not rebuilt): onStart
 * when a request starts, then onComplete or onError on the main thread with the HTTP status, the
 * Kakao status and the reply.
 */
package com.kakao.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class KakaoResponseHandler {
    public KakaoResponseHandler(Context context) {
    }

    protected void onStart() {
    }

    protected abstract void onComplete(int httpStatus, int kakaoStatus, JSONObject result);

    protected abstract void onError(int httpStatus, int kakaoStatus, JSONObject result);
}
