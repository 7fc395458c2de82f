/*
 * Callbacks from ScreenRecorder and its helpers; drawFrame returning true ends ImageSaveTask's
 * draw loop, and onImageSaved may receive an empty path.
 */
package com.solsavia.apk.explorer.default_;

import android.graphics.Canvas;

public interface RecorderListener {
  void onImageSaved(String path);

  void onPausedChanged(boolean paused);

  void onProgress(String elapsed, long progressMs);

  void onPrepare();

  void onRecordingChanged(boolean recording);

  void onRecordingStopped(String path);

  boolean drawFrame(Canvas canvas);
}
