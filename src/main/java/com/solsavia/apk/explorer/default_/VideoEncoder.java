package com.solsavia.apk.explorer.default_;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Records the frames the recorder's listener draws into an mp4 with the ffmpeg program. Frames
 * are taken at a fixed rate against the wall clock; a frame that takes too long to draw is
 * repeated, so the video lasts as long as the recording whatever the drawing speed.
 */
public class VideoEncoder {
  // Frame rates outside 1..30 (e.g. a size handed in by mistake) fall back to this one.
  private static final int DEFAULT_FRAME_RATE = 15;
  // Bit rates under this are not meant as bits per second; ffmpeg then picks the quality.
  private static final int MIN_BIT_RATE = 64000;

  private final ScreenRecorder recorder;
  private final Context context;
  private final int width;
  private final int height;
  private final int rotation;
  private final Object lock = new Object();
  String outputPath = "";
  volatile boolean running = false;
  private boolean recording = false;
  private int frameRate = DEFAULT_FRAME_RATE;
  private long stopDelayMs = 0L;
  private long startMs = 0L;
  private long endMs = -1L;
  private Process process = null;
  private OutputStream pipe = null;
  private Thread thread = null;

  public VideoEncoder(ScreenRecorder recorder, Context context, int width, int height, int rotation) {
    this.recorder = recorder;
    this.context = context;
    this.width = width;
    this.height = height;
    this.rotation = rotation;
  }

  private static long clock() {
    return System.nanoTime() / 1000000L;
  }

  /**
   * The byte order ARGB_8888 pixels copy out in: R, G, B, A on Android, B, G, R, A on some hosts.
   */
  private static String pixelFormat() {
    Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    probe.eraseColor(Color.RED);
    ByteBuffer buffer = ByteBuffer.allocate(4);
    probe.copyPixelsToBuffer(buffer);
    probe.recycle();
    return buffer.get(0) == (byte) 0xff ? "rgba" : "bgra";
  }

  /**
   * Starts ffmpeg reading raw frames of the recorder's bitmap from its input. isRunning() tells whether it started.
   */
  public void start(String path, int bitRate, int frameRate) {
    this.outputPath = path;
    this.frameRate = (frameRate >= 1 && frameRate <= 30) ? frameRate : DEFAULT_FRAME_RATE;
    // yuv420p needs even sizes. The rotation is a clockwise turn in whole quarters, else none.
    String filter = "crop=trunc(iw/2)*2:trunc(ih/2)*2";
    int turn = ((rotation % 360) + 360) % 360;
    if (turn == 90) {
      filter += ",transpose=clock";
    } else if (turn == 180) {
      filter += ",hflip,vflip";
    } else if (turn == 270) {
      filter += ",transpose=cclock";
    }
    List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error",
        "-f", "rawvideo", "-pix_fmt", pixelFormat(), "-s", width + "x" + height,
        "-r", Integer.toString(this.frameRate), "-i", "-", "-vf", filter, "-c:v", "libx264", "-preset", "veryfast"));
    if (bitRate >= MIN_BIT_RATE) {
      command.addAll(Arrays.asList("-b:v", Integer.toString(bitRate)));
    }
    command.addAll(Arrays.asList("-pix_fmt", "yuv420p", "-movflags", "+faststart", path));
    try {
      File parent = new File(path).getParentFile();
      if (parent != null) {
        parent.mkdirs();
      }
      ProcessBuilder builder = new ProcessBuilder(command);
      builder.redirectErrorStream(true);
      builder.redirectOutput(new File("/dev/null"));
      process = builder.start();
      pipe = new BufferedOutputStream(process.getOutputStream(), width * height * 4);
      running = true;
    } catch (IOException e) {
      Logger.getLogger(VideoEncoder.class.getName()).log(Level.SEVERE, null, e);
      running = false;
    }
  }

  public boolean isRunning() {
    return running;
  }

  /**
   * True while a recording is under way, so that the recorder's toggle stops it.
   */
  public boolean isRecording() {
    synchronized (lock) {
      return recording;
    }
  }

  /**
   * The recording stops by itself this long after it begins; 0 records until stop().
   */
  public void setStopDelay(long ms) {
    synchronized (lock) {
      this.stopDelayMs = Math.max(0L, ms);
    }
  }

  public void begin() {
    synchronized (lock) {
      if (!running || thread != null) {
        return;
      }
      recording = true;
      startMs = clock();
      if (stopDelayMs > 0) {
        endMs = startMs + stopDelayMs;
      }
    }
    synchronized (recorder.timerLock) {
      recorder.startTimeMs = startMs;
    }
    if (recorder.listener != null) {
      recorder.listener.onRecordingChanged(true);
    }
    thread = new Thread(new Runnable() {
      @Override
      public void run() {
        capture();
      }
    }, "VideoEncoder");
    thread.start();
    recorder.handler.sendEmptyMessage(2);
  }

  public void stop() {
    synchronized (lock) {
      if (!running) {
        return;
      }
      running = false;
      recording = false;
      long now = clock();
      if (endMs < 0 || now < endMs) {
        endMs = now;
      }
      lock.notifyAll();
    }
    if (thread == null && process != null) {
      process.destroy();
    }
  }

  /**
   * The clock now, or the end of the recording once it has stopped; the recorder subtracts its
   * startTimeMs.
   */
  public long getElapsedMs() {
    synchronized (lock) {
      return running ? clock() : endMs;
    }
  }

  private void drawFrame(ByteBuffer buffer) {
    synchronized (recorder.drawLock) {
      Canvas canvas = new Canvas(recorder.frameBitmap);
      canvas.drawColor(0, PorterDuff.Mode.CLEAR);
      if (recorder.listener != null) {
        recorder.listener.drawFrame(canvas);
      }
      buffer.rewind();
      // In the byte order pixelFormat() found.
      recorder.frameBitmap.copyPixelsToBuffer(buffer);
    }
  }

  /**
   * Frame n covers the time from n / frameRate seconds on. Each pass draws one frame and writes it
   * as often as needed to reach the frames due by now, and at the end by the stop time.
   */
  private void capture() {
    byte[] frame = new byte[width * height * 4];
    ByteBuffer buffer = ByteBuffer.wrap(frame);
    long written = 0;
    boolean ok = true;
    try {
      while (true) {
        long end;
        synchronized (lock) {
          end = endMs;
        }
        long now = clock();
        boolean last = end >= 0 && now >= end;
        long elapsed = (last ? end : now) - startMs;
        long due = last ? Math.max(1, (elapsed * frameRate + 999) / 1000) : elapsed * frameRate / 1000 + 1;
        if (due > written) {
          drawFrame(buffer);
          for (; written < due; written++) {
            pipe.write(frame);
          }
        }
        if (last) {
          break;
        }
        long next = startMs + (written * 1000 + frameRate - 1) / frameRate;
        synchronized (lock) {
          long wait = (endMs >= 0 ? Math.min(next, endMs) : next) - clock();
          if (wait > 0) {
            lock.wait(wait);
          }
        }
      }
    } catch (IOException e) {
      Logger.getLogger(VideoEncoder.class.getName()).log(Level.SEVERE, null, e);
      ok = false;
    } catch (InterruptedException e) {
      ok = false;
    }
    synchronized (lock) {
      running = false;
      recording = false;
    }
    finish(ok);
  }

  /**
   * Lets ffmpeg write the file, then reports the stop; a failed recording is deleted and reported
   * with an empty path.
   */
  private void finish(boolean ok) {
    try {
      pipe.close();
      ok = process.waitFor() == 0 && ok;
    } catch (IOException e) {
      ok = false;
    } catch (InterruptedException e) {
      ok = false;
    }
    if (!ok) {
      new File(outputPath).delete();
      outputPath = "";
    }
    recorder.handler.post(new Runnable() {
      @Override
      public void run() {
        recorder.handler.removeMessages(2);
        recorder.handler.sendEmptyMessage(1);
      }
    });
  }
}
