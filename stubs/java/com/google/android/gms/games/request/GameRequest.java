/*
 * Stand-in for Google Play Games' GameRequest (games service, not rebuilt): a gift or wish sent by
 * a player to recipients, with its payload.
 */
package com.google.android.gms.games.request;

import com.google.android.gms.games.Player;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameRequest implements Serializable {
    public static final int TYPE_GIFT = 1;
    public static final int TYPE_WISH = 2;
    public static final int RECIPIENT_STATUS_PENDING = 0;
    public static final int RECIPIENT_STATUS_ACCEPTED = 1;

    private final String requestId;
    private final int type;
    private final Player sender;
    private final List<Player> recipients;
    private final byte[] data;
    final Map<String, Integer> statuses = new HashMap<String, Integer>();

    public GameRequest(String requestId, int type, Player sender, List<Player> recipients, byte[] data) {
        this.requestId = requestId;
        this.type = type;
        this.sender = sender;
        this.recipients = recipients;
        this.data = data;
    }

    public String getRequestId() { return requestId; }
    public int getType() { return type; }
    public Player getSender() { return sender; }
    public List<Player> getRecipients() { return recipients; }
    public byte[] getData() { return data; }

    public int getRecipientStatus(String playerId) {
        Integer status = statuses.get(playerId);
        return status == null ? RECIPIENT_STATUS_PENDING : status;
    }
}
