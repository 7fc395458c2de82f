package com.solsavia.apk.explorer.default_;

/**
 * Where the ad's playback got to; AdSession seeks there when it shows the ad.
 */
public interface ProgressTracker {
    int getDuration();
}
