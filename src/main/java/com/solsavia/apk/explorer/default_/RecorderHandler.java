/*
 * Handles ScreenRecorder's status messages on the looper of the thread that built it. Message 1
 * shows a toast and passes the encoder's output path to the listener. Message 2 reports elapsed
 * time and posts itself again one second later while the encoder is running.
 */
package com.solsavia.apk.explorer.default_;

import android.os.Handler;
import android.os.Message;

class RecorderHandler extends Handler {
  final ScreenRecorder recorder;

  RecorderHandler(ScreenRecorder recorder) {
    this.recorder = recorder;
  }

  @Override
  public void handleMessage(Message message) {
    switch (message.what) {
      case 1:
        RecorderUtils.showToast(this.recorder.context, "Recorder stop");
        if (this.recorder.listener != null && this.recorder.encoder != null) {
          this.recorder.listener.onRecordingStopped(this.recorder.encoder.outputPath);
          return;
        }
        return;
      case 2:
        String progress = "";
        if (this.recorder.encoder != null) {
          synchronized (this.recorder.timerLock) {
            // Example: getElapsedMs of 65000 minus a startTimeMs of 2000 gives 63000, shown as
            // "01:03".
            progress = RecorderUtils.formatDuration((int) (this.recorder.encoder.getElapsedMs() - this.recorder.startTimeMs));
          }
          if (this.recorder.listener != null) {
            this.recorder.listener.onProgress(progress, this.recorder.progressMs);
          }
          if (this.recorder.encoder.running) {
            sendMessageDelayed(obtainMessage(2), 1000);
            return;
          }
          return;
        }
        return;
      default:
        return;
    }
  }
}
