package com.solsavia.apk.explorer.default_;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity, the Activity a YouTube player
 * lives in. The stand-in player (YouTubeProviderView) needs nothing from it.
 */
public class HostActivity extends Activity {
}
