/* Stand-in for Google Play games' Games: the stand-in user is the current player; unlocks, scores and sign-out
 * are logged under tag "Games"; every call needs a client connected with Games.API (else IllegalStateException). */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/**
 * Each call checks that the client is connected with API, then only logs or builds an intent, and
 * nothing reaches Play Games.
 */
public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    private static final String TAG = "Games";

    private static void check(GoogleApiClient client) {
        if (!client.hasConnectedApi(API)) throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    public static void signOut(GoogleApiClient client) {
        check(client);
        Log.i(TAG, "signOut()");
    }

    public static final class Achievements {
        public static void unlock(GoogleApiClient client, String id) {
            check(client);
            Log.i(TAG, "unlock(" + id + ")");
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            check(client);
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    public static final class Leaderboards {
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            check(client);
            Log.i(TAG, "submitScore(" + leaderboardId + ", " + score + ")");
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            check(client);
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                    .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
        }
    }

    public static final class Players {
        public static Player getCurrentPlayer(GoogleApiClient client) {
            check(client);
            // This is always the same fixed player id and name, whereas Play Games returns the
            // signed-in player.
            return new Player() {
                public String getPlayerId() {
                    return "g11000000000000000101";
                }

                public String getDisplayName() {
                    return "Stand-in User";
                }
            };
        }
    }
}
