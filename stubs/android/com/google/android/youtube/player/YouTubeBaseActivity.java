// Plain stand-in for the YouTube Android Player API: the base activity for screens that host a
// YouTubePlayerView (the real player is a Google service and is not rebuilt).
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
