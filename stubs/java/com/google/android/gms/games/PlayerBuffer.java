/*
 * Stand-in for Google Play Games' PlayerBuffer (games service, not rebuilt).
 */
package com.google.android.gms.games;

import java.util.List;

public class PlayerBuffer {
    private final List<Player> players;

    PlayerBuffer(List<Player> players) {
        this.players = players;
    }

    public int getCount() { return players.size(); }
    public Player get(int i) { return players.get(i); }
    /**
     * Empty; the real one frees its data.
     */
    public void release() {}
}
