/*
 * Logs the user in to Kakao for the game's network layer and reports the result to a
 * LoginListener. onStart must run before login or onActivityResult, because it loads the shared
 * Kakao instance into mKakao. login finishes at once when tokens are stored; otherwise it starts
 * Kakao's login flow. A single response handler, made in the constructor, sets flagSignedIn and
 * clears mLoginInProcess when that flow ends.
 */
package com.ralvanex.acountry.socnetapi;

import android.content.Intent;

import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Globals;
import com.ralvanex.acountry.Logger;

import org.json.JSONObject;

public class KakaoServiceDelegate extends NetworkDelegate {
    static final String TAG = "[" + KakaoServiceDelegate.class.getSimpleName() + "]";

    boolean         flagSignedIn        = false; // Set to true if user is logged in to the service
    public Kakao    mKakao              = null;
    boolean         mLoginInProcess     = false;

    /**
     * Replaced on every login call; the shared handler reports to whichever listener was set last,
     * so it must be non-null before a response arrives.
     */
    NetworkDelegate.LoginListener mListener;

    private KakaoResponseHandler mLoginResponseHandler = null;

    public KakaoServiceDelegate (ACountry activity) {
        super(activity);

        Logger.info(TAG + " create delegate");

        // This one handler serves the login, authorize and onActivityResult calls.
        mLoginResponseHandler = new KakaoResponseHandler(activity) {

            @Override
            public void onStart() {
                flagSignedIn = false;
                Logger.info(TAG + " start login");
                super.onStart();
            }

            @Override
            public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                Logger.info(TAG + " login complete");
                Logger.info(TAG + " onComplete: " + result.toString());

                flagSignedIn = true;
                mLoginInProcess = false;

                mListener.onComplete();
            }

            @Override
            public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                Logger.error(TAG + " Login error: " + result.toString());

                flagSignedIn = false;
                mLoginInProcess = false;

                // Every failure is reported with the same general failure code, whatever the HTTP
                // or Kakao status.
                mListener.onError(Globals.sqc_network_error_general_failure);
            }
        };

    }

    public boolean isLogged() {
        return flagSignedIn;
    }

    public boolean login(LoginListener listener) {
        mListener = listener;
        Logger.info(TAG + " call login, login process: " + mLoginInProcess);

        // With stored tokens the user is signed in and the listener completes at once.
        if (mKakao.hasTokens()) {
            Logger.info(TAG + " has tokens");
            flagSignedIn = true;

            mListener.onComplete();

            mLoginInProcess = false;
        } else {
            Logger.info(TAG + " no tokens");

            // The first call without tokens starts the login flow; a repeat call while it is
            // pending calls authorize with the same handler.
            if (!mLoginInProcess) {
                mLoginInProcess = true;
                mKakao.login(activity, mLoginResponseHandler);
            } else {
                mKakao.authorize(mLoginResponseHandler);
            }
        }

        return true;
    }

    void cancelLogin() {
        //nothing to do
    }

    public boolean logout() {
        //nothing to do
        return true;
    }

    public void onStart() {
        Logger.info(TAG + " onStart");

        mKakao = KakaoManager.getKakao(activity.getApplicationContext());
    }

    public void onStop() {
        Logger.info(TAG + " onStop");

        // Clears only the signed-in flag; mLoginInProcess keeps its value.
        flagSignedIn = false;
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        Logger.info(TAG + " onActivityResult: requestCode: "+ requestCode + " responseCode: "+ responseCode + " login process : " + mLoginInProcess);

        // Activity results are ignored unless a login started here is still pending.
        if (!mLoginInProcess)
            return;

        mKakao.onActivityResult(requestCode, responseCode, intent, activity, mLoginResponseHandler);
    }

}
