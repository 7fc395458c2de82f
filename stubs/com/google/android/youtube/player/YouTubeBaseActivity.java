/*
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity, the Activity a YouTube player
 * lives in. The stand-in player (YouTubePlayerView) needs nothing from it.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
