/*
 * Stand-in for Google Play Games' Requests API (games service, not rebuilt): the signed-in
 * player's inbound and outbound requests that the service holds, the send screen, and accepting.
 */
package com.google.android.gms.games.request;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Requests {
    private static final String TAG = "GooglePlayServices";
    public static final int REQUEST_DIRECTION_INBOUND = 0;
    public static final int REQUEST_DIRECTION_OUTBOUND = 1;
    public static final int SORT_ORDER_EXPIRING_SOON_FIRST = 0;
    public static final int REQUEST_UPDATE_OUTCOME_SUCCESS = 0;
    public static final int REQUEST_UPDATE_OUTCOME_FAIL = 1;
    public static final int MAX_PAYLOAD_SIZE = 2048;

    private final List<List<GameRequest>> requests = new ArrayList<List<GameRequest>>();
    private OnRequestReceivedListener listener = null;

    public Requests() {
        requests.add(new ArrayList<GameRequest>());
        requests.add(new ArrayList<GameRequest>());
    }

    public static class LoadRequestsResult {
        private final List<GameRequest> requests;

        LoadRequestsResult(List<GameRequest> requests) {
            this.requests = requests;
        }

        public GameRequestBuffer getRequests(int type) {
            List<GameRequest> ofType = new ArrayList<GameRequest>();
            for (GameRequest r : requests) {
                if (r.getType() == type) {
                    ofType.add(r);
                }
            }
            return new GameRequestBuffer(ofType);
        }
    }

    public static class UpdateRequestsResult {
        private final Map<String, Integer> outcomes;

        UpdateRequestsResult(Map<String, Integer> outcomes) {
            this.outcomes = outcomes;
        }

        public Set<String> getRequestIds() { return outcomes.keySet(); }
        public int getRequestOutcome(String requestId) { return outcomes.get(requestId); }
    }

    /** A request of the signed-in player reaching the service; an inbound one goes to the listener. */
    public void add(int direction, final GameRequest request) {
        requests.get(direction).add(request);
        if (direction == REQUEST_DIRECTION_INBOUND && listener != null) {
            final OnRequestReceivedListener l = listener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onRequestReceived(request);
                }
            });
        }
    }

    /** The requests a connection hint carries under "requests". */
    @SuppressWarnings("unchecked")
    public ArrayList<GameRequest> getGameRequestsFromBundle(Bundle bundle) {
        ArrayList<GameRequest> list = (ArrayList<GameRequest>) bundle.getSerializable("requests");
        return list != null ? list : new ArrayList<GameRequest>();
    }

    public int getMaxPayloadSize(GoogleApiClient client) {
        client.getAccountName();
        return MAX_PAYLOAD_SIZE;
    }

    /** The service's send screen; its result says whether the player sent the request. */
    public Intent getSendIntent(GoogleApiClient client, int type, byte[] data, int lifetimeDays, Bitmap icon, String description) {
        Log.i(TAG, "Requests.getSendIntent type=" + type + " data=" + new String(data) + " lifetime=" + lifetimeDays
                + " description=" + description + " from " + client.getAccountName());
        return new Intent("com.google.android.gms.games.SEND_REQUEST").putExtra("type", type).putExtra("data", data)
                .putExtra("lifetime", lifetimeDays).putExtra("description", description);
    }

    public void registerRequestListener(GoogleApiClient client, OnRequestReceivedListener l) {
        Log.i(TAG, "Requests.registerRequestListener for " + client.getAccountName());
        listener = l;
    }

    public void unregisterRequestListener(GoogleApiClient client) {
        Log.i(TAG, "Requests.unregisterRequestListener for " + client.getAccountName());
        listener = null;
    }

    public PendingResult<LoadRequestsResult> loadRequests(GoogleApiClient client, int direction, int types, int sortOrder) {
        Log.i(TAG, "Requests.loadRequests direction=" + direction + " types=" + types + " for " + client.getAccountName());
        return new PendingResult<LoadRequestsResult>(new LoadRequestsResult(new ArrayList<GameRequest>(requests.get(direction))));
    }

    /** Accepted inbound requests leave the inbound list; an unknown id fails. */
    public PendingResult<UpdateRequestsResult> acceptRequests(GoogleApiClient client, List<String> requestIds) {
        String player = client.getAccountName();
        Log.i(TAG, "Requests.acceptRequests " + requestIds + " for " + player);
        Map<String, Integer> outcomes = new LinkedHashMap<String, Integer>();
        for (String id : requestIds) {
            outcomes.put(id, REQUEST_UPDATE_OUTCOME_FAIL);
            for (GameRequest r : requests.get(REQUEST_DIRECTION_INBOUND)) {
                if (r.getRequestId().equals(id)) {
                    r.statuses.put(player, GameRequest.RECIPIENT_STATUS_ACCEPTED);
                    requests.get(REQUEST_DIRECTION_INBOUND).remove(r);
                    outcomes.put(id, REQUEST_UPDATE_OUTCOME_SUCCESS);
                    break;
                }
            }
        }
        return new PendingResult<UpdateRequestsResult>(new UpdateRequestsResult(outcomes));
    }
}
