package com.camera.show.editor.media;

/**
 * Callbacks from an EffectPreviewView's motion playback, keyed by its effect type and an item's
 * position in its list.
 */
public interface MotionPlaybackListener {
    void onPlaybackStopped(int type);
    void onItemStarted(int type, int position);
    void onPlaybackStarted(int type);
    void onItemApplied(int type, int position);
}
