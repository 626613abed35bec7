// Plain stand-in for the YouTube Android Player API: the player interface handed to listeners.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    enum PlayerStyle {
        DEFAULT,
        MINIMAL,
        CHROMELESS
    }

    interface Provider {
    }

    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    void loadVideo(String videoId);

    void play();

    void release();

    void setPlayerStyle(PlayerStyle style);

    void setManageAudioFocus(boolean manageAudioFocus);
}
