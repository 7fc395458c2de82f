/*
 * Holds a recording's settings and the state its helpers share: one ARGB_8888 frame bitmap of the
 * given size, the listener, three lock objects, timing fields and a Handler tied to the
 * constructing thread. toggleRecording starts or stops a VideoEncoder that writes a timestamped
 * MP4. saveImage runs an ImageSaveTask that draws into the same bitmap.
 */
package com.solsavia.apk.explorer.default_;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.File;

public class ScreenRecorder {
  final Object drawLock = new Object();
  final Bitmap frameBitmap;
  final Handler handler = new RecorderHandler(this);
  RecorderListener listener;
  long progressMs = 0L;
  private final int height;
  private long delayMs = 0L;
  private final int bitRate;
  private final int frameRate;
  final Object stopLock = new Object();
  VideoEncoder encoder = null;
  final Context context;
  final Object timerLock = new Object();
  private final int width;
  long startTimeMs = 0L;


  public ScreenRecorder(Context context, RecorderListener listener, int width, int height, int bitRate, int frameRate) {
    this.context = context;
    this.listener = listener;
    this.width = width;
    this.height = height;
    this.bitRate = bitRate;
    this.frameRate = frameRate;
    // createBitmap throws for a non-positive width or height, so the constructor fails on those
    // values.
    this.frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
  }

  private void releaseEncoder() {
    if (this.encoder != null) {
      this.encoder.stop();
    }
  }

  public void stopRecording() {
    if (this.encoder != null) {
      this.encoder.stop();
    }
  }

  public void setDelaySeconds(int delaySeconds) {
    // The cast to long comes before the multiplication, so large second counts do not overflow
    // int; 3 becomes 3000 ms.
    this.delayMs = ((long) delaySeconds) * 1000;
  }

  /**
   * This stops a recording encoder; otherwise it starts a new one, and applies the delay and begins
   * only if it reports running.
   */
  public void toggleRecording(String outputPath, int rotation) {
    if (encoder != null && encoder.isRecording()) {
      releaseEncoder();
    }else {
		startEncoder(outputPath, rotation);
		if(encoder!=null && this.encoder.isRunning()){
			// The delay is read each time a recording starts, so setDelaySeconds must be called
			// before toggleRecording to affect that recording.
			this.encoder.setStopDelay(this.delayMs);
			this.encoder.begin();
		}
    }
  }

  public void saveImage(String imagePath, boolean asPng) {
    new ImageSaveTask(this, imagePath, asPng).start();
  }

  public void startEncoder(String outputPath, int rotation) {
      String timestamp = RecorderUtils.formatTimestamp(System.currentTimeMillis());
      // outputPath names a directory; the file inside it is video_ plus the timestamp plus .mp4.
      outputPath = new File(outputPath, "video_" + timestamp + ".mp4").getPath();
      if (encoder != null) {
        encoder = null;
      }
      encoder = new VideoEncoder(this, this.context, this.width, this.height, rotation);
      encoder.start(outputPath, this.bitRate, this.frameRate);
  }
}
