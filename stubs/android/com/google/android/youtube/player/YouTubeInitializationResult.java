// Plain stand-in for the YouTube Android Player API: the reason a player failed to initialise.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING,
    INTERNAL_ERROR
}
