/*
 * Stand-in for Google Play Games' Invitation (games service, not rebuilt).
 */
package com.google.android.gms.games.multiplayer;

public interface Invitation {
    String getInvitationId();
}
