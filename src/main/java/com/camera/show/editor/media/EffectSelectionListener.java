package com.camera.show.editor.media;

/**
 * Callbacks keyed by group index and by effect index within that group.
 */
public interface EffectSelectionListener {
    void onGroupSelected(int groupIdx);
    void onEffectSelected(int groupIdx, int effectIdx);
    void onGroupRemoved(int groupIdx);
    void onEffectRemoved(int groupIdx, int effectIdx);
}
