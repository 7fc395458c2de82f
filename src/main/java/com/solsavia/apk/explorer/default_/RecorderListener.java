package com.solsavia.apk.explorer.default_;

import android.graphics.Canvas;

public interface RecorderListener {
  void onImageSaved(String str);

  void onPausedChanged(boolean z);

  void onProgress(String str, long j);

  void onPrepare();

  void onRecordingChanged(boolean z);

  void onRecordingStopped(String str);

  /**
   * Return true to end the drawing loop in ImageSaveTask; false keeps it drawing.
   */
  boolean drawFrame(Canvas canvas);
}
