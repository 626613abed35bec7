/*
 * Plays the video named by the "url" string extra in a VideoView with standard playback controls,
 * starting as soon as the screen is created.
 */
package com.dalbetix.status.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dalbetix.status.R;

public class PlayVideoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is set up, so the layout shows an idle video view.
        if (bundle != null) {

            String url = (String) bundle.get("url");

            VideoView videoView_play = (VideoView) findViewById(R.id.video_view_play);


            MediaController mediaController = new MediaController(PlayVideoActivity.this);

            // The controller uses the video view both to position itself and as the player it
            // drives, so its play, pause and seek buttons act on this view.
            mediaController.setAnchorView(videoView_play);
            mediaController.setMediaPlayer(videoView_play);

            Uri uri = Uri.parse(url);

            videoView_play.setMediaController(mediaController);
            videoView_play.setVideoURI(uri);

            videoView_play.start();

        }
    }
}
