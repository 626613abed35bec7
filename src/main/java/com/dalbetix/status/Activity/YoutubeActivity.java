/*
 * Plays one YouTube video, whose id comes from the "video_id" extra, in a YouTubePlayerView. The
 * activity extends YouTubeBaseActivity, which that player view needs as its host. The player is
 * initialized with the API key from string resources and loads the video once initialization
 * succeeds.
 */
package com.dalbetix.status.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.dalbetix.status.R;

public class YoutubeActivity extends YouTubeBaseActivity {
    private RelativeLayout rl_container_youtube;


    private String video_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        rl_container_youtube = (RelativeLayout) findViewById(R.id.rl_container_youtube);

        // Giving the container a click listener makes it clickable, so taps on it are consumed by
        // this empty handler.
        rl_container_youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // video_id stays null when the intent has no extras.
            video_id = (String) bundle.get("video_id");
        }

        YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_view);

        youTubePlayerView.initialize(getResources().getString(R.string.YOUTUBE_KEY), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                // When the player has restored its own state it already holds the video, so the
                // video is not loaded again.
                if (!wasRestored) {
                    youTubePlayer.setManageAudioFocus(true);
                    youTubePlayer.loadVideo(video_id);
                    youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

            }
        });
    }
}
