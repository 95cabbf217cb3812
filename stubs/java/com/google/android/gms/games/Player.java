/*
 * Stand-in for Google Play Games' Player (games service, not rebuilt): a player the service holds.
 */
package com.google.android.gms.games;

import java.io.Serializable;

public class Player implements Serializable {
    private final String id;
    private final String displayName;
    private final String iconImageUrl;

    public Player(String id, String displayName, String iconImageUrl) {
        this.id = id;
        this.displayName = displayName;
        this.iconImageUrl = iconImageUrl;
    }

    public String getPlayerId() { return id; }
    public String getDisplayName() { return displayName; }
    public boolean hasIconImage() { return iconImageUrl != null; }
    public String getIconImageUrl() { return iconImageUrl; }
}
