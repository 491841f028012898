// Stand-in for Google Play services' Games: no Play Games service here.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The games API handle, its scope and the current player.
 * Nobody is signed in unless a test calls setSignedInPlayer.
 */
public final class Games {

    public static final Object API = "Games.API";
    public static final Object SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    private static volatile String signedInPlayer;

    private Games() {
    }

    /**
     * Test hook: sets the display name of the signed-in player, or null for signed out.
     * Only a test's own call sets it; nothing in the app or its start does.
     */
    public static void setSignedInPlayer(String displayName) {
        signedInPlayer = displayName;
    }

    public static final class Player {
        private final String displayName;

        Player(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public static final class Players {
        private Players() {
        }

        /**
         * The signed-in player, or null when nobody is signed in.
         */
        public static Player getCurrentPlayer(GoogleApiClient client) {
            String name = signedInPlayer;
            return name == null ? null : new Player(name);
        }
    }
}
