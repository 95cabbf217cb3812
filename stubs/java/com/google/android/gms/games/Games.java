/*
 * Stand-in for Google Play Games (games service, not rebuilt): the players, requests,
 * achievements, leaderboards and settings of the player signed in on a connected GoogleApiClient.
 * Every call is logged; a call on a client that is not connected throws, as the real one does.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.request.Requests;

public class Games {
    static final String TAG = "GooglePlayServices";
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static final Players Players = new Players();
    public static final Requests Requests = new Requests();

    static Intent show(GoogleApiClient client, String what) {
        Log.i(TAG, "Games.show " + what + " for " + client.getAccountName());
        return new Intent("com.google.android.gms.games.SHOW_" + what);
    }

    public static Intent getSettingsIntent(GoogleApiClient client) {
        return show(client, "SETTINGS");
    }

    /**
     * Only logs and always succeeds; the real call signs the player out.
     */
    public static PendingResult<Status> signOut(GoogleApiClient client) {
        Log.i(TAG, "Games.signOut " + client.getAccountName());
        return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
    }

    public static class Achievements {
        public static void unlock(GoogleApiClient client, String id) {
            // Only logs; the real call unlocks the achievement.
            Log.i(TAG, "Achievements.unlock " + id + " for " + client.getAccountName());
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return show(client, "ACHIEVEMENTS");
        }
    }

    public static class Leaderboards {
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            // Only logs; the real call submits the score to the leaderboard.
            Log.i(TAG, "Leaderboards.submitScore " + leaderboardId + " " + score + " for " + client.getAccountName());
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return show(client, "LEADERBOARDS");
        }
    }
}
