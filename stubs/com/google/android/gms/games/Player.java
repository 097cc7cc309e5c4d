/* Stand-in for Google Play games' Player: the signed-in player. */
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();

    String getDisplayName();
}
