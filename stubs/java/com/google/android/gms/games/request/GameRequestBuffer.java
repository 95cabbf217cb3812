/*
 * Stand-in for Google Play Games' GameRequestBuffer (games service, not rebuilt).
 */
package com.google.android.gms.games.request;

import java.util.Iterator;
import java.util.List;

public class GameRequestBuffer implements Iterable<GameRequest> {
    private final List<GameRequest> requests;

    GameRequestBuffer(List<GameRequest> requests) {
        this.requests = requests;
    }

    public int getCount() { return requests.size(); }
    /**
     * Empty; the real one frees its data.
     */
    public void release() {}

    @Override
    public Iterator<GameRequest> iterator() { return requests.iterator(); }
}
