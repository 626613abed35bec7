// Plain stand-in for the YouTube Android Player API: a "player" that only shows, in a TextView,
// the id of the video it was asked to load (text "YouTube video: <id>", tag <id>).
package com.google.android.youtube.player;

import android.widget.TextView;

public final class StandInPlayer implements YouTubePlayer {

    private final TextView screen;
    private String videoId;

    StandInPlayer(TextView screen) {
        this.screen = screen;
    }

    public String getVideoId() {
        return videoId;
    }

    @Override
    public void loadVideo(String videoId) {
        this.videoId = videoId;
        screen.setText("YouTube video: " + videoId);
        screen.setTag(videoId);
    }

    @Override
    public void play() {
    }

    @Override
    public void release() {
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {
    }

    @Override
    public void setManageAudioFocus(boolean manageAudioFocus) {
    }
}
