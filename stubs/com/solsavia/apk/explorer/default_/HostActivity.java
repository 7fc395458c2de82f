/*
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity, the Activity a YouTube player
 * lives in. The stand-in player (YouTubeProviderView) needs nothing from it.
 */
package com.solsavia.apk.explorer.default_;

import android.app.Activity;

public class HostActivity extends Activity {
}
