package com.solsavia.apk.explorer.default_;

/**
 * The player that shows an AdSession's ad.
 */
public interface AdPlayer {
    void stop();

    void release();

    void seekTo(int position);

    void start(StartReason reason);
}
