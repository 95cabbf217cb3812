/*
 * Stand-in for Google Play Games' Players API (games service, not rebuilt). The service's players
 * are those added to it; the signed-in player is the one whose id is the signed-in account's name.
 */
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Players {
    private final Map<String, Player> players = new HashMap<String, Player>();

    public static class LoadPlayersResult {
        private final Status status;
        private final PlayerBuffer players;

        LoadPlayersResult(Status status, PlayerBuffer players) {
            this.status = status;
            this.players = players;
        }

        public Status getStatus() { return status; }
        public PlayerBuffer getPlayers() { return players; }
    }

    /** A player the service holds. */
    public void add(Player player) {
        players.put(player.getPlayerId(), player);
    }

    public Player getCurrentPlayer(GoogleApiClient client) {
        Player player = players.get(client.getAccountName());
        Log.i(Games.TAG, "Players.getCurrentPlayer: " + (player == null ? null : player.getPlayerId()));
        return player;
    }

    /** An unknown id is answered with an error status. */
    public PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient client, String playerId) {
        client.getAccountName();
        Log.i(Games.TAG, "Players.loadPlayer " + playerId);
        List<Player> found = new ArrayList<Player>();
        if (players.containsKey(playerId)) {
            found.add(players.get(playerId));
        }
        Status status = new Status(found.isEmpty() ? CommonStatusCodes.ERROR : CommonStatusCodes.SUCCESS);
        return new PendingResult<LoadPlayersResult>(new LoadPlayersResult(status, new PlayerBuffer(found)));
    }
}
